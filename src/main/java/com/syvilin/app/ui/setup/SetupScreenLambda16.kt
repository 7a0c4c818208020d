/*
 * Shares one MutableIntState among several callbacks: ids 0 to 4 add one to it, id 5 writes a
 * slider value into it, and any other id copies it into AppSettings.chunkSeconds, reading the
 * value at call time.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.MutableIntState
import com.syvilin.app.ui.settings.AutoRecordSectionPauseOrDisposeResult
import com.syvilin.core.ai.AppSettings
import kotlin.math.roundToInt

class SetupScreenLambda16(private val state: MutableIntState, private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? = when (classId) {
        0 -> { state.intValue += 1; Unit }
        // Ids 1 and 3 return a new AutoRecordSectionPauseOrDisposeResult after the increment
        // instead of Unit.
        1 -> { state.intValue += 1; AutoRecordSectionPauseOrDisposeResult() }
        2 -> { state.intValue += 1; Unit }
        3 -> { state.intValue += 1; AutoRecordSectionPauseOrDisposeResult() }
        4 -> { state.intValue += 1; Unit }
        // Snaps the slider value to steps of 5 within 10..120.
        5 -> { state.intValue = (((p0 as Float) / 5).roundToInt() * 5).coerceIn(10, 120); Unit }
        else -> { (p0 as AppSettings).copy(chunkSeconds = state.intValue) }
    }
}
