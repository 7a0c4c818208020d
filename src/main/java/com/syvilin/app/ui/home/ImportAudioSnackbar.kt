/*
 * Shows an importing notice, then imports the Uri through HomeViewModel, passing the result string
 * to onOpenMeeting or showing the error.
 */
package com.syvilin.app.ui.home

import android.net.Uri
import androidx.compose.material3.SnackbarHostState

class ImportAudioSnackbar(
    private val snackbar: SnackbarHostState,
    private val vm: HomeViewModel,
    private val uri: Uri,
    private val onOpenMeeting: (String) -> Unit,
) {
    suspend fun run() {
        // showSnackbar suspends until the notice closes, so the import only starts afterwards.
        snackbar.showSnackbar(message = "Importing…")
        vm.importAudio(uri).onSuccess(onOpenMeeting)
            .onFailure { snackbar.showSnackbar(message = it.message ?: "Import failed") }
    }
}
