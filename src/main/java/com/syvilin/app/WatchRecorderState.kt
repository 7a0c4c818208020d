/*
 * Turns the recorder state into a recording flag and asks the auto-recorder to re-evaluate each
 * time that flag flips after its first value.
 */
package com.syvilin.app

import com.syvilin.app.recording.RecordingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Reacts to later changes of the recorder state, skipping the initial value. */
internal suspend fun AppContainer.watchRecorderState(scope: CoroutineScope) {
    recorder.state
        .map { it is RecordingState.Recording }
        .distinctUntilChanged()
        .drop(1)
        .collect { isRecording ->
            scope.launch {
                // Launching separately keeps a slow evaluation from holding up collection of later
                // flips.
                autoRecorder.evaluate(isRecording)
            }
        }
}
