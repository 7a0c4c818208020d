/*
 * Removes every segment with the given id from this meeting's stored record.
 */
package com.syvilin.app.ui.meeting

suspend fun MeetingViewModel.deleteSegment(segmentId: String) {
        repo.update(meetingId) { old -> old.copy(segments = old.segments.filterNot { it.id == segmentId }) }
    }
