/*
 * Wraps one of three click handlers as a plain () -> Unit, with classId choosing the handler. The
 * untyped q and answerDelegate fields are cast per branch, and vm must be a MeetingViewModel for 0
 * and 1 and a ScheduleViewModel otherwise. State is read on each invoke, not at construction.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.app.ui.schedule.ScheduleViewModel.Entry
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.model.FollowUpQuestion
import com.syvilin.core.model.TranscriptSegment

/**
 * 0: answers a follow-up question; 1: a tap on a transcript line, which toggles
 * it while a selection is open and seeks the player otherwise; else duplicates
 * a scheduled recording.
 */
internal class GapsTabAction(
    private val vm: ViewModel,
    private val q: Any?,
    private val answerDelegate: Any?,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                val question = q as FollowUpQuestion
                // Reading the MutableState at tap time sends the text as typed up to that moment.
                val value = (answerDelegate as MutableState<String>).value
                val model = vm as MeetingViewModel
                model.answerQuestion(question.id, value)
            }
            1 -> {
                // Any non-empty set counts as an open selection; the element type is not checked.
                val empty = (answerDelegate as MutableState<Set<*>>).value.isEmpty()
                val segment = q as TranscriptSegment
                val model = vm as MeetingViewModel
                if (!empty) {
                    model.toggleSelection(segment.id)
                } else {
                    // With nothing selected, a line starting at 65000 ms moves the player to 1:05.
                    model.player.seekTo(segment.startMs)
                }
            }
            else -> {
                val schedule: ScheduledRecording = (q as Entry).schedule
                val onDuplicated = answerDelegate as (Any?) -> Unit
                val model = vm as ScheduleViewModel
                // The duplicate result is handed on unchanged, so answerDelegate must be a
                // one-argument function or the cast fails.
                model.duplicate(schedule) { onDuplicated(it) }
            }
        }
    }
}
