/*
 * Shows a fixed snackbar saying microphone permission is needed, suspending until it is dismissed.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.SnackbarHostState

class MicPermissionSnackbar(private val snackbar: SnackbarHostState) {
    suspend fun run() {
        snackbar.showSnackbar(message = "Microphone permission is needed to record meetings")
    }
}
