/*
 * Holds a speaker, a meeting, six callbacks and a flag set, so SpeakerDialog can be called again
 * with the same arguments through a (Composer, Int) lambda.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker

class SpeakerDialogContent(
    private val speaker: Speaker,
    private val meeting: Meeting,
    private val onFirst: () -> Unit,
    private val onSecond: (Any?) -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: (Any?) -> Unit,
    private val onFifth: () -> Unit,
    private val onSixth: () -> Unit,
    private val flags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Bit 1 is always set on the stored flags, and the changed argument is not used.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(flags or 1)
        SpeakerDialog(speaker, meeting, onFirst, onSecond, onThird, onFourth, onFifth, onSixth, composer, updateChangedFlags)
    }
}
