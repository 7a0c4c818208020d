package com.syvilin.app.ui.meeting

import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.model.Meeting

/** Stores [change]; notes already written are written again to follow it. */
private fun MeetingViewModel.rewriteAfter(change: (Meeting) -> Meeting) = launchTask(Busy.INSIGHTS) {
    val hadNotes = meeting.value?.insights != null
    repo.update(meetingId, change)
    if (hadNotes) GenerateGapsSteps(this).generateInsights()
}

/** Follows [type], or the automatic choice when null; a custom format is cleared. */
fun MeetingViewModel.setMeetingType(type: MeetingType?) = rewriteAfter { it.copy(type = type, formatId = null) }

fun MeetingViewModel.setCustomFormat(format: CustomFormat) = rewriteAfter { it.copy(formatId = format.id) }
