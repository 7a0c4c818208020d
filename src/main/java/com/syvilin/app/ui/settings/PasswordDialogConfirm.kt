package com.syvilin.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The dialog's confirm button; passes the entered password and the replace flag on. */
@Composable
fun PasswordDialogConfirm(
    confirmLabel: String,
    enabled: Boolean,
    password: MutableState<String>,
    replaceSettings: MutableState<Boolean>,
    onConfirm: (String, Boolean) -> Unit,
) {
    // The states are read when the button is clicked, so onConfirm gets the latest values, not
    // those from when the button was composed.
    TextButton(
        onClick = { onConfirm(password.value, replaceSettings.value) },
        enabled = enabled,
    ) { Text(confirmLabel) }
}
