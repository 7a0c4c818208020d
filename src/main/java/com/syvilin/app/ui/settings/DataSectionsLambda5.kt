package com.syvilin.app.ui.settings

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Keeps the entered password and opens the file picker for a new backup
class DataSectionsLambda5(
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val model: SettingsViewModel,
    private val dialogOpen: MutableState<Boolean>,
    private val pendingPassword: MutableState<CharArray?>,
) : Function2<CharArray, Boolean, Unit> {
    override fun invoke(
        password: CharArray,
        p2: Boolean
    ): Unit {
        // The dialog is closed before the picker opens, so the two are not on screen together.
        dialogOpen.value = false
        // The password is held here because the picker returns later, and the step that handles
        // its result needs it.
        pendingPassword.value = password
        model.container.backups
        // Locale.US keeps the date digits and separators the same on every device, giving names
        // like "SyviLin yyyy-MM-dd.ksbackup".
        launcher.launch(
            "SyviLin ${
                SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.US,
                ).format(
                    Date()
                )
            }.ksbackup"
        )
    }
}
