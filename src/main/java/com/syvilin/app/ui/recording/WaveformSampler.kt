/*
 * Samples the latest level every 100 ms into a rolling list holding about six seconds of history,
 * and runs until it is cancelled.
 */
package com.syvilin.app.ui.recording

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.delay

internal class WaveformSampler(
    private val bars: SnapshotStateList<Float>,
    private val latest: State<Float>,
) {
    suspend fun run() {
        while (true) {
            // Values are clamped to the range 0 to 1, so 1.3 is stored as 1.0 and -0.2 as 0.0.
            bars.add(latest.value.coerceIn(0f, 1f))
            // Keep only the most recent 60 bars.
            while (bars.size > 60) bars.removeAt(0)
            delay(100)
        }
    }
}
