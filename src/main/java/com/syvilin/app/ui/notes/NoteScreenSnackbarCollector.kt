/*
 * Collects messages into the snackbar: flags 0 shows each value as a plain String, and any other
 * value expects an Undoable and offers an Undo action.
 */
package com.syvilin.app.ui.notes

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.syvilin.app.ui.meeting.MeetingViewModel
import kotlinx.coroutines.flow.FlowCollector

/** Shows plain messages, or undoable ones with an "Undo" action, in the snackbar. */
class NoteScreenSnackbarCollector(
    val snackbar: SnackbarHostState,
    val flags: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (flags == 0) snackbar.showSnackbar(value as String)
        else {
            val msg = value as MeetingViewModel.Undoable
            // showSnackbar suspends until the snackbar is dismissed, so undo runs only after a tap
            // on Undo, and a null undo is skipped.
            if (snackbar.showSnackbar(msg.message, "Undo", duration = SnackbarDuration.Short) == SnackbarResult.ActionPerformed) msg.undo?.invoke()
        }
    }
}
