package com.syvilin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Re-evaluate auto-record when the tag settings change. */
internal suspend fun AppContainer.watchTagChanges(scope: CoroutineScope) {
    // Tag emissions that leave the tracked value unchanged do not re-run evaluate.
    settingsStore.tags.map { it.tracked }.distinctUntilChanged()
        .collect { autoRecorder.evaluate(scope, recorder.state.value, it) }
}
