/*
 * Re-runs auto-record evaluation whenever the tracked titles derived from the tags change after
 * their first value.
 */
package com.syvilin.app

import com.syvilin.app.recording.RecordingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Reacts to later changes of the tracked titles, skipping the initial value. */
internal suspend fun AppContainer.watchTagChangesWithRef(scope: CoroutineScope) {
    settingsStore.tags
        .map { calendarTagging.trackedTitles(it) }
        .distinctUntilChanged()
        .drop(1)
        .collect { titles ->
            scope.launch {
                // The recording flag is a snapshot of the recorder state taken when this coroutine
                // runs.
                autoRecorder.evaluate(titles, recorder.state.value is RecordingState.Recording)
            }
        }
}
