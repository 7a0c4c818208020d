/*
 * Routes one argument to a MeetingViewModel operation chosen by classId. Branches 0 and 4 both set
 * the expected speaker count, 2 seeks the player, 3 starts voice input only on true, and 5 sets
 * the project. Any other classId writes the argument to _answering. Only branch 1 returns
 * something other than Unit: a String naming the next missing setup step for an ExportTarget, or
 * null when nothing is missing. Each branch casts p1 to the type it needs and throws on a
 * mismatch.
 */
package com.syvilin.app.ui.meeting

import com.syvilin.app.data.SecretStore
import com.syvilin.app.export.ExportTarget
import com.syvilin.app.export.MeetingExporter
import com.syvilin.core.ai.ExportSettings
import com.syvilin.core.export.NotionExporter

@Suppress("UNCHECKED_CAST")
class MeetingTabsViewModelAction(
    private val model: MeetingViewModel,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> { model.setExpectedSpeakers(p1 as Int?); Unit }
        1 -> {  val target = p1 as ExportTarget
                    val exporter: MeetingExporter = model.exporter
                    // The export settings are read once per call, at the start of the readiness
                    // check.
                    val export: ExportSettings = exporter.settings().export
                    // Returns what is still missing before the target can be used, or null when it is ready.
                    when (target.ordinal) {
                        // Targets with ordinal 0 or 1 need no setup.
                        0, 1 -> null
                        2 -> {
                            val secrets: SecretStore = exporter.secrets
                            val token = secrets.read("export.notion.token")
                            // The token is checked first, so an unresolvable parent page is
                            // reported only once a token exists.
                            if (!token.isNullOrBlank()) {
                                if (NotionExporter.pageId(export.notionParent) == null) "Choose the Notion parent page" else null
                            } else {
                                "Add a Notion integration token"
                            }
                        }
                        3 -> {
                            val secrets: SecretStore = exporter.secrets
                            // The workspace id is checked before the token, so only one missing
                            // item is reported at a time.
                            if (export.affineWorkspaceId.isBlank()) {
                                "Add your AFFiNE workspace id"
                            } else {
                                val token = secrets.read("export.affine.token")
                                if (token.isNullOrBlank()) "Add an AFFiNE MCP token" else null
                            }
                        }
                        4 -> {
                            val secrets: SecretStore = exporter.secrets
                            if (export.caldavUrl.isBlank()) {
                                "Add your calendar URL"
                            } else {
                                // A blank username skips the password read, so a calendar with a
                                // URL but username "" gets the same username-and-password message.
                                val password = if (export.caldavUser.isBlank()) null else secrets.read("export.caldav.password")
                                if (!password.isNullOrBlank()) null else "Add your calendar username and password"
                            }
                        }
                        else -> throw NoWhenBranchMatchedException()
                    } }
        // p1 must be a Long; an Int argument throws here.
        2 -> { model.player.seekTo(p1 as Long); Unit }
        // A false argument does nothing.
        3 -> { if (p1 as Boolean) model.startVoice(); Unit }
        4 -> { model.setExpectedSpeakers(p1 as Int?); Unit }
        5 -> { model.setProject(p1 as String?); Unit }
        else -> { model._answering.value = p1 as String; Unit }
    }
}
