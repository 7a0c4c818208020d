/*
 * Renders the setup form for one of three export targets, picked by mode. It reads from three
 * inputs: the current ExportSettings value, the set of stored secrets, and a map of per-target
 * statuses, with the last two held in Compose State. Plain settings are written through
 * updateExport as copies, and secrets go to model.save. Each section ends with a TestRow that
 * calls model.test for its target and shows that target's entry from statuses.
 */
package com.syvilin.app.ui.settings

import com.syvilin.app.ui.common.ToggleRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.KeyboardType
import com.syvilin.app.data.ExportSecret
import com.syvilin.app.export.ExportTarget
import com.syvilin.core.ai.ExportSettings

// mode 0: Notion, 1: AFFiNE, otherwise CalDAV.
class ExportSectionContent5(
    private val mode: Int,
    private val settings: ExportSettings,
    private val model: SettingsViewModel,
    private val secrets: State<Set<ExportSecret>>,
    private val statuses: State<Map<ExportTarget, ProviderStatus>>,
) {
    @Composable
    operator fun invoke() {
    when (mode) {
        0 -> {
            Text(
                "Create an internal integration at notion.so/profile/integrations, " +
                    "copy its secret, then open the parent page in Notion and add the " +
                    "integration under ••• → Connections.",
                style = MaterialTheme.typography.bodySmall,
            )
            // SecretField learns only whether a Notion token is stored, never the token itself.
            // Reading secrets.value during composition makes this section recompose when that set
            // changes.
            SecretField(
                "Integration secret",
                ExportSecret.NOTION_TOKEN in secrets.value,
            ) { model.save(ExportSecret.NOTION_TOKEN, it) }
            // The Uri keyboard type only affects input. A link or a bare id is kept in
            // notionParent as the field reports it.
            SettingField("Parent page link or id", settings.notionParent, KeyboardType.Uri) {
                model.updateExport { copy(notionParent = it) }
            }
            // The map may have no NOTION entry, so TestRow can receive null until a status exists
            // for that target.
            TestRow(statuses.value[ExportTarget.NOTION]) {
                model.test(ExportTarget.NOTION)
            }
        }

        1 -> {
            Text(
                "In AFFiNE open workspace settings → Integrations → MCP Server, create a " +
                    "read-write token, and copy the workspace id from the address bar " +
                    "(…/workspace/<id>/…). If your server doesn't allow creating docs yet, " +
                    "SyviLin copies the notes and opens AFFiNE so you can paste them.",
                style = MaterialTheme.typography.bodySmall,
            )
            // The server and workspace id live in ExportSettings, while the token is kept apart
            // through save under ExportSecret.AFFINE_TOKEN.
            SettingField("Server", settings.affineServer, KeyboardType.Uri) { model.updateExport { copy(affineServer = it) } }
            SettingField("Workspace id", settings.affineWorkspaceId) { model.updateExport { copy(affineWorkspaceId = it) } }
            SecretField("MCP token", ExportSecret.AFFINE_TOKEN in secrets.value) {
                model.save(ExportSecret.AFFINE_TOKEN, it)
            }
            TestRow(statuses.value[ExportTarget.AFFINE]) { model.test(ExportTarget.AFFINE) }
        }

        else -> {
            Text(
                "Adds the meeting as an event and each action item as a task. For Baikal " +
                    "use https://<server>/dav.php/calendars/<user>/<calendar>/. " +
                    "Re-exporting updates the same items.",
                style = MaterialTheme.typography.bodySmall,
            )
            // The tasks calendar URL is stored separately from the event calendar URL and may stay
            // empty, as its label says.
            SettingField("Calendar URL", settings.caldavUrl, KeyboardType.Uri) { model.updateExport { copy(caldavUrl = it) } }
            SettingField("Tasks calendar URL (optional)", settings.caldavTasksUrl, KeyboardType.Uri) { model.updateExport { copy(caldavTasksUrl = it) } }
            SettingField("Username", settings.caldavUser) { model.updateExport { copy(caldavUser = it) } }
            SecretField("Password", ExportSecret.CALDAV_PASSWORD in secrets.value) {
                model.save(ExportSecret.CALDAV_PASSWORD, it)
            }
            ToggleRow("Add the meeting as an event", "", settings.caldavEvent) { model.updateExport { copy(caldavEvent = it) } }
            ToggleRow("Add action items as tasks", "", settings.caldavTasks) { model.updateExport { copy(caldavTasks = it) } }
            // The task sync choice appears only while caldavTasks is on. Turning tasks off hides
            // it but leaves caldavTaskSync stored as it was.
            if (settings.caldavTasks) TaskSyncRow(settings.caldavTaskSync, model)
            // This toggle writes calendarLookup, separate from the event and task toggles above,
            // so lookup can be on while both exports are off.
            ToggleRow(
                "Use this calendar for meetings",
                "Recordings take the title and invitees of the event happening now, " +
                    "and Home shows what to prepare for the next one.",
                settings.calendarLookup,
            ) { model.updateExport { copy(calendarLookup = it) } }
            // The CalDAV test uses the settings and password saved above; its result row reads the
            // CALDAV entry of statuses.
            TestRow(statuses.value[ExportTarget.CALDAV]) { model.test(ExportTarget.CALDAV) }
        }
    }
}
}
