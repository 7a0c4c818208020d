/*
 * Wraps a Waveform call with a stored level, active flag and modifier as a composable lambda,
 * passing the stored flags with the lowest bit set.
 */
package com.syvilin.app.ui.recording

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

private class WaveformContent(
    private val level: Float,
    private val active: Boolean,
    private val modifier: Modifier,
    private val flags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        Waveform(level, active, modifier, composer, updateChangedFlags(flags or 1))
    }
}
