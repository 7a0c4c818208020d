/*
 * Handles a pending launch request to record: it checks that the observed request is Record,
 * clears the shared pending value, and then starts recording through requestRecording.
 */
package com.syvilin.app.ui.home

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.syvilin.app.LaunchRequest
import com.syvilin.app.LaunchRequests

import kotlinx.coroutines.CoroutineScope

/** Consumes a pending record request and starts recording. */
internal suspend fun handleLaunchRequest(
    launches: LaunchRequests, launchRequest: MutableState<LaunchRequest?>,
    onOpenRecording: () -> Unit, permissions: ManagedActivityResultLauncher<String, Boolean>,
    recording: MutableState<Boolean>, context: Context, scope: CoroutineScope,
    vm: HomeViewModel, snackbar: SnackbarHostState,
) {
    // Any other request, or none, leaves everything untouched.
    if (launchRequest.value != LaunchRequest.Record) return
    // The pending value is cleared only if it still holds Record, so a different request stored
    // meanwhile is kept.
    launches._pending.compareAndSet(LaunchRequest.Record, null)
    requestRecording(onOpenRecording, permissions, recording, context, scope, vm, snackbar)
}
