package com.syvilin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Re-evaluate auto-record when the date recording is paused until changes. */
internal suspend fun AppContainer.watchTagChanges(scope: CoroutineScope) {
    // Tag emissions that leave the date unchanged do not re-run evaluate; no pause is the empty string.
    settingsStore.tags.map { it.recordingPausedUntil.orEmpty() }.distinctUntilChanged()
        .collect(settingsCollector(scope, this, index = 8))
}
