/*
 * Starts recording via HomeViewModel, then calls onOpenRecording on success or shows the error
 * message, or fixed text if none.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.SnackbarHostState

class StartRecordingSnackbar(
    private val vm: HomeViewModel,
    private val onOpenRecording: () -> Unit,
    private val snackbar: SnackbarHostState,
) {
    suspend fun run() {
        vm.startRecording().onSuccess { onOpenRecording() }
            .onFailure { snackbar.showSnackbar(message = it.message ?: "Could not start recording") }
    }
}
