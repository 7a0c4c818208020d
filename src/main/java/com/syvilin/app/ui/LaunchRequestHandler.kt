package com.syvilin.app.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.syvilin.app.LaunchRequest
import com.syvilin.app.LaunchRequests

/**
 * Translates the pending [LaunchRequest] into navigation. Meeting and recap requests are consumed
 * before navigating; a record request only returns to the home screen.
 */
internal fun handleLaunchRequest(
    launchRequest: MutableState<LaunchRequest?>,
    controller: NavHostController,
    requests: LaunchRequests,
) {
    when (val request = launchRequest.value) {
        null -> Unit
        is LaunchRequest.OpenMeeting -> {
            // Clears the pending request only if it is still this one, so a newer request stored
            // meanwhile is kept.
            requests._pending.compareAndSet(request, null)
            // If a meeting screen is already on top, it is reused instead of stacked.
            controller.navigate(Routes.meeting(request.id)) { launchSingleTop = true }
        }
        LaunchRequest.Record -> {
            // The record request is not cleared here. It only returns the stack to home when
            // another screen is showing.
            val failsafeRecording = controller.currentDestination?.route != "home"
            if (failsafeRecording) controller.popBackStack("home", inclusive = false)
        }
        LaunchRequest.OpenRecap -> {
            requests._pending.compareAndSet(request, null)
            controller.navigate("recap") { launchSingleTop = true }
        }
    }
}
