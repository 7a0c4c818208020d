/*
 * Builds the Save buttons for the agenda and meeting-tabs dialogs. Each button reads the
 * MutableState only when clicked, so onSave gets the latest typed text.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Save button of the agenda dialog.
internal fun agendaSaveButton(
    onSave: (String) -> Unit,
    text: MutableState<String>,
): @Composable () -> Unit = {
    TextButton(onClick = { onSave(text.value) }) { Text("Save") }
}

/**
 * Works like agendaSaveButton: it passes text.value as typed, even when it is blank.
 */
internal fun meetingTabsSaveButton(
    onSave: (String) -> Unit,
    text: MutableState<String>,
): @Composable () -> Unit = {
    TextButton(onClick = { onSave(text.value) }) { Text("Save") }
}

/**
 * Has the same click action and "Save" label as meetingTabsSaveButton.
 */
internal fun meetingTabsConfirmButton(
    onSave: (String) -> Unit,
    text: MutableState<String>,
): @Composable () -> Unit = {
    TextButton(onClick = { onSave(text.value) }) { Text("Save") }
}

// Save button that is only enabled once some text was typed.
internal fun textDialogSaveButton(
    onSave: (String?) -> Unit,
    text: MutableState<String>,
): @Composable () -> Unit = {
    TextButton(
        onClick = { onSave(text.value.takeIf { it.isNotBlank() }) },
        enabled = text.value.isNotBlank(),
    ) { Text("Save") }
}
