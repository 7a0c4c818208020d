package com.syvilin.app.ui.meeting

import com.syvilin.app.data.Deletions

suspend fun MeetingViewModel.deleteRecording() {
        // Refuse while this meeting is still being processed.
        if (meetingId in container.jobs.active.value) {
            _messages.send("Wait until this meeting has finished processing.")
            return
        }
        player.load(null) // drop any playback handle on the soon-gone file
        // Title is read before deletion so undo can pass it back; empty when the meeting isn't
        // loaded.
        val title = meeting.value?.title.orEmpty()
        container.deletions.delete(meetingId, Deletions.Kind.RECORDING, title)
        _undoables.send(
            MeetingViewModel.Undoable(message = "Recording deleted. The transcript and notes are kept.", undo = { performUndelete(title) }),
        )
    }
