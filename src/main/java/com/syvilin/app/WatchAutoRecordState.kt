package com.syvilin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/** Re-evaluate auto-record when the auto-recorder state, the tags or the recorder state change. */
internal suspend fun AppContainer.watchAutoRecordState(scope: CoroutineScope) {
    // Nothing is emitted until all three flows have produced a value; after that, any change
    // emits.
    combine(autoRecorder.state, settingsStore.tags, recorder.state) { autoState, tags, recorderState ->
        Triple(autoState, tags, recorderState)
    }.distinctUntilChanged()
        .collect { autoRecorder.evaluate(scope, it) }
}
