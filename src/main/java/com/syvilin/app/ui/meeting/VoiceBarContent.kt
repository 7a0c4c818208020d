/*
 * Stores the voice phase, level and stop callback, so VoiceBar can be called again with them
 * through a (Composer, Int) lambda.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer

class VoiceBarContent(
    private val phase: VoicePhase,
    private val level: Float,
    private val onStop: () -> Unit,
    private val flags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Only the stored flags, with bit 1 set, are passed on.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(flags or 1)
        VoiceBar(phase, level, onStop, composer, updateChangedFlags)
    }
}
