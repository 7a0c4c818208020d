/*
 * Renders one of two export sub-sections, chosen by mode, from a snapshot of ExportSettings, and
 * sends each edit to SettingsViewModel.updateExport as a copy of the settings. The instance is
 * called like a composable function. Values passed in are plain fields, so the screen shows new
 * settings only when the caller recomposes with a fresh snapshot.
 */
package com.syvilin.app.ui.settings

import com.syvilin.app.ui.common.ToggleRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import com.syvilin.core.ai.ExportSettings

// mode 0: e-mail recipients; otherwise the Google Docs upload options.
class ExportSectionContent3(
    private val mode: Int,
    private val settings: ExportSettings,
    private val model: SettingsViewModel,
) {
    @Composable
    operator fun invoke() {
    when (mode) {
        0 -> {
            // The field shows the stored emailTo and replaces it with whatever is typed. The email
            // keyboard type only changes the soft keyboard and does not check the comma-separated
            // list.
            val emailTo = settings.emailTo; SettingField(
                "Recipients (comma separated)",
                emailTo,
                KeyboardType.Email
            ) { model.updateExport { copy(emailTo = it) } }
        }

        else -> {
            Text(
                "By default the notes open in the Google Docs app as a Word file; " +
                    "tap Save as Google Docs there. For one-tap upload, create an " +
                    "Android OAuth client in a Google Cloud project with the Drive API " +
                    "enabled, using package com.syvilin.app and this app's SHA-1 below.",
                style = MaterialTheme.typography.bodySmall,
            )
            // When the view model has no signing hash (null), the label shows the text unknown.
            Text(
                "Signing SHA-1: ${model.signingSha1 ?: "unknown"}",
                style = MaterialTheme.typography.labelSmall,
            )
            // The subtitle is empty. The toggle stores googleDirectUpload and does nothing else
            // here.
            ToggleRow(
                "Upload directly with my Google account", "", settings.googleDirectUpload
            ) { model.updateExport { copy(googleDirectUpload = it) } }
        }
    }
}
}
