/*
 * Renames one speaker of this meeting by handing the change to the pipeline.
 */
package com.syvilin.app.ui.meeting

internal class MeetingViewModelRenameSpeaker(
    private val model: MeetingViewModel,
    private val speakerId: String,
    private val name: String,
) {
    suspend fun run() {
        model.pipeline.renameSpeaker(model.meetingId, speakerId, name)
    }
}
