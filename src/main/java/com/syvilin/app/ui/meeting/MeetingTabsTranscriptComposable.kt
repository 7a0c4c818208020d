/*
 * Lets the Compose runtime re-invoke TranscriptTab with the values captured here. p1 must be the
 * Composer and p2 is ignored. Both classId branches make the same call.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.core.model.Meeting

@Suppress("UNCHECKED_CAST")
class MeetingTabsTranscriptComposable(
    private val meeting: Meeting,
    private val model: MeetingViewModel,
    private val text: String,
    private val content: () -> Unit,
    private val changedFlags: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    // Recomposition entry point for the transcript tab.
    override fun invoke(p1: Any?, p2: Any?): Any = when (classId) {
        // OR-ing 1 into changedFlags sets its lowest bit before updateChangedFlags adjusts the
        // mask passed to TranscriptTab.
        0 -> {  TranscriptTab(meeting, model, text, content, p1 as Composer, updateChangedFlags(changedFlags or 1)); Unit }
        else -> {  TranscriptTab(meeting, model, text, content, p1 as Composer, updateChangedFlags(changedFlags or 1)); Unit }
    }
}
