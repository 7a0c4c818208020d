package com.syvilin.app.ui.recording

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.delay

private class WaveformSampler(
    private val bars: SnapshotStateList<Float>,
    private val latest: MutableState<Float>,
) {
    suspend fun run() {
        // One bar is added every 100 ms until cancelled, so 60 bars span about six seconds.
        while (true) {
            bars.add(latest.value.coerceIn(0f, 1f))
            // Keep only the most recent 60 bars.
            while (bars.size > 60) bars.removeAt(0)
            delay(100)
        }
    }
}
