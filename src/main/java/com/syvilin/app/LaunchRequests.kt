package com.syvilin.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate

/** Something asked of the app from outside the UI: an intent, a notification, the tile or setup. */
sealed interface LaunchRequest {
    data object Record : LaunchRequest

    data class OpenMeeting(val id: String) : LaunchRequest

    data object OpenRecap : LaunchRequest
}

/**
 * Holds the one launch request waiting for the UI. A newer request replaces an older one; whoever
 * handles a request clears it, with compareAndSet on [_pending] so that a newer one is kept.
 */
class LaunchRequests {
    val _pending = MutableStateFlow<LaunchRequest?>(null)
    val pending: StateFlow<LaunchRequest?> = _pending.asStateFlow()

    fun post(request: LaunchRequest) {
        _pending.value = request
    }

    /** Clears the waiting request and returns it. */
    fun consume(): LaunchRequest? = _pending.getAndUpdate { null }
}
