/*
 * Keeps the meeting, query text, change callback and flags, so SpeakerFilter can be called again
 * through a (Composer, Int) lambda.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer

import com.syvilin.core.model.Meeting

class SpeakerFilterContent(private val meeting: Meeting, private val query: String, private val onChange: (Any?) -> Unit, private val flags: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Sets bit 1 on the stored flags, and changed is unused.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(flags or 1)
        SpeakerFilter(meeting, query, onChange, composer, updateChangedFlags)
    }
}
