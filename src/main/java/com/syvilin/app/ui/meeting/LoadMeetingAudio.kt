package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus

/**
 * Loads this meeting's audio into the player. Nothing is loaded while the
 * meeting is recording or a recording is pending.
 */
internal suspend fun loadMeetingAudio(
        model: MeetingViewModel,
        meeting: Meeting?,
        recordingPending: Boolean,
) {
    // Passes null when there is no meeting, it is recording, or a recording is pending; audioPath
    // itself may also be null.
    model.player.load(
            meeting
                    ?.takeUnless {
                        it.status == MeetingStatus.RECORDING ||
                                recordingPending
                    }
                    ?.audioPath
    )
}
