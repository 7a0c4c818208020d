package com.syvilin.app.ui.notes

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/**
 * Shows each message from the note view model in the snackbar.
 */
class NoteScreenLaunchedEffect(
    val model: NoteViewModel,
    val snackbar: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends in each showSnackbar, so messages are shown one at a time and wait
        // their turn.
        model.messages.collect(NoteScreenSnackbarCollector(snackbar, 0))
    }
}
