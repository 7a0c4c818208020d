/*
 * Edits the speaker `name` with the String it receives: classId 0 renames the speaker to it, and
 * any other classId merges the speaker into it.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState

@Suppress("UNCHECKED_CAST")
class MeetingTabsSpeakerEdit(
    private val model: MeetingViewModel,
    private val name: String,
    private val state: MutableState<String?>,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any = when (classId) {
        0 -> {   val fresh = p1 as String
                model.renameSpeaker(name, fresh)
                // Both branches set the state to null once the view model call has returned.
                state.value = null; Unit }
        else -> {   val into = p1 as String
                model.mergeSpeaker(name, into)
                state.value = null; Unit }
    }
}
