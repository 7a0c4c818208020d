/*
 * Writes a saved meeting snapshot back over whatever the repository currently stores for it.
 */
package com.syvilin.app.ui.meeting

import com.syvilin.core.model.Meeting

internal class MeetingViewModelMergeSpeakerUpdate(
    private val model: MeetingViewModel,
    private val before: Meeting,
) {
    suspend fun run() {
        model.repo.update(model.meetingId) { before }
    }
}
