/*
 * Wraps a LiveTranscript call as a composable lambda that takes a Composer and changed flags.
 * Invoke ignores the passed changed value and forwards the stored flags, with the lowest bit set,
 * through updateChangedFlags.
 */
package com.syvilin.app.ui.recording

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import com.syvilin.core.model.Meeting

private class LiveTranscriptContent(
    private val meeting: Meeting,
    private val modifier: Modifier,
    private val flags: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> LiveTranscript(meeting, modifier, composer, updateChangedFlags(flags or 1))
            else -> LiveTranscript(meeting, modifier, composer, updateChangedFlags(flags or 1))
        }
    }
}
