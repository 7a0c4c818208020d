/*
 * Replaces the matching segment's text with the trimmed input; an unknown id leaves all segments
 * unchanged.
 */
package com.syvilin.app.ui.meeting

suspend fun MeetingViewModel.editSegment(segmentId: String, text: String) {
        repo.update(meetingId) { old ->
            old.copy(
                segments = old.segments.map { s ->
                    if (s.id == segmentId) s.copy(text = text.trim()) else s
                },
            )
        }
    }
