package com.syvilin.app.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Click handler that forwards to [requestRecording] with the captured state. */
internal fun RequestRecordingAction(
    onOpenRecording: () -> Unit,
    permissions: ManagedActivityResultLauncher<String, Boolean>,
    recording: MutableState<Boolean>,
    context: Context,
    scope: CoroutineScope,
    vm: HomeViewModel,
    snackbar: SnackbarHostState,
): () -> Unit = {
    requestRecording(
        onOpenRecording, permissions, recording, context, scope, vm, snackbar,
    )
}
