/*
 * Callback for the backup password dialog: it hides the dialog and saves the typed password as the
 * backup secret, leaving the recordings flag unused.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.MutableState
import com.syvilin.app.data.ExportSecret

internal class AutoBackupPasswordLambda(
    private val askPassword: MutableState<Boolean>,
    private val model: SettingsViewModel,
) : Function2<CharArray, Boolean, Unit> {
    override fun invoke(password: CharArray, importRecordings: Boolean) {
        askPassword.value = false
        try {
            model.container.secrets.setSecret(ExportSecret.BACKUP_PASSWORD, String(password))
        } finally {
            // This runs even if saving throws, so the typed characters are zeroed in every case.
            password.fill('\u0000')
        }
    }
}
