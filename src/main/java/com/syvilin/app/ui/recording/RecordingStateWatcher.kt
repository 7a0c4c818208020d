package com.syvilin.app.ui.recording

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.syvilin.app.recording.RecordingState

import kotlinx.coroutines.delay

internal class RecordingStateWatcher(
    private val onFinished: (String) -> Unit,
    private val onBack: () -> Unit,
    private val state: State<RecordingState>,
    private val lastMeetingId: MutableState<String?>,
    private val sawActive: MutableState<Boolean>,
) {
    /**
     * Handles the current state once. sawActive and lastMeetingId carry what earlier runs saw.
     */
    suspend fun run() {
        when (val s = state.value) {
            is RecordingState.Recording -> {
                // Remember which meeting we belong to
                // (survives the Finishing/Idle transitions after stop).
                lastMeetingId.value = s.meetingId
                sawActive.value = true
            }
            is RecordingState.Finishing -> onFinished(s.meetingId)
            RecordingState.Idle ->
                // Idle before ever recording → stale state (e.g. a stray notification Stop): grace
                // period then bail. After a real stop (sawActive), land on the meeting just
                // recorded, not whatever's newest.
                if (sawActive.value) {
                    val finished = lastMeetingId.value
                    if (finished != null) onFinished(finished) else onBack()
                } else {
                    // Five-second grace period. If this coroutine is cancelled during the delay,
                    // onBack is never called.
                    delay(5000)
                    onBack()
                }
        }
    }
}
