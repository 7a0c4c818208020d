package com.syvilin.app.ui.meeting

internal class MeetingViewModelRenameMeeting(
    private val model: MeetingViewModel,
    private val title: String,
) {
    suspend fun run() {
        // A manual title: the AI no longer replaces it; the other fields stay as stored.
        model.repo.update(model.meetingId) { it.copy(title = title, autoTitle = false) }
    }
}
