package com.syvilin.app.ui.settings

import android.net.Uri

import androidx.compose.runtime.MutableState

import com.syvilin.app.backup.BackupManager

// Restores the chosen backup file with the entered password
class DataSectionsLambda7(
    private val model: SettingsViewModel,
    private val uri: Uri,
    private val pendingPassword: MutableState<CharArray?>,
) : Function2<CharArray, Boolean, Unit> {
    override fun invoke(
        password: CharArray,
        p2: Boolean
    ): Unit {
        // The held password is cleared first; the restore uses the one passed to this call.
        pendingPassword.value = null
        val backups: BackupManager = model.container.backups
        // "Restoring" labels the run, and the boolean from the dialog is passed straight on to
        // restore.
        backups.run("Restoring", password) {
            backups.restore(uri, password, p2)
        }
    }
}
