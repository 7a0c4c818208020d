package com.syvilin.app.ui.meeting

import com.syvilin.core.model.Meeting
import com.syvilin.core.store.MeetingRepository

/** [meeting] with the segments [segmentIds] given to speaker [speakerId]; placeholders left unused are dropped. */
fun MeetingRepository.assignSpeaker(meeting: Meeting, speakerId: String, segmentIds: Set<String>): Meeting =
    withoutUnusedPlaceholders(
        meeting.copy(segments = meeting.segments.map { if (it.id in segmentIds) it.copy(speakerId = speakerId) else it }),
    )
