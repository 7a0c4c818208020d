/*
 * Turns an exception into a meeting update that records a failure, with a numeric kind choosing
 * the message and whether the status changes.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus

/**
 * Puts a failure on the meeting. Kind 0 sets the error status with the described error
 * and clears [Meeting.processingStep] and [Meeting.processingProgress]; kind 1 sets
 * the error status for a failed recording; kinds 2 to 4 note a failed speaker-detection
 * step; any other kind only notes the described error.
 */
internal class RecordFailure(private val e: Exception, private val kind: Int = 1) : (Meeting) -> Meeting {
    /**
     * Only kinds 0 and 1 move the meeting to ERROR; kinds 2 to 4 and the else branch change only
     * the error text and leave the status as it is.
     */
    override fun invoke(meeting: Meeting): Meeting = when (kind) {
        0 -> meeting.copy(
            status = MeetingStatus.ERROR, lastError = MeetingPipeline.describe(e),
            processingStep = null, processingProgress = null,
        )
        // Unlike describe, a missing message falls back to fixed text rather than to the
        // exception's class name.
        1 -> meeting.copy(status = MeetingStatus.ERROR, lastError = e.message ?: "Could not record")
        2 -> meeting.copy(lastError = "Full-meeting speaker detection failed: " + MeetingPipeline.describe(e))
        3 -> meeting.copy(lastError = "Couldn't download speaker detection: " + MeetingPipeline.describe(e))
        4 -> meeting.copy(lastError = "Speaker detection on this phone failed: " + MeetingPipeline.describe(e))
        else -> meeting.copy(lastError = MeetingPipeline.describe(e))
    }
}
