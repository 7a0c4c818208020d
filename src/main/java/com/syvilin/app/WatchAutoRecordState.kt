package com.syvilin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/** Refresh the next-recording widget when the auto-recorder state, the settings or the recorder state change. */
internal suspend fun AppContainer.watchAutoRecordState(scope: CoroutineScope) {
    // Nothing is emitted until all three flows have produced a value; after that, any change
    // emits.
    combine(autoRecorder.state, settingsStore.tags, recorder.state) { autoState, tags, recorderState ->
        Triple(autoState, tags, recorderState)
    }.distinctUntilChanged()
        .collect(settingsCollector(scope, this, index = 7))
}
