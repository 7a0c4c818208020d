/*
 * Stores a clamped confidence on the meeting.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.model.Meeting

/** Records the transcription confidence on the meeting, kept within 0 to 1. */
private class ConfidenceUpdate(private val confidence: Float) : (Meeting) -> Meeting {
    /**
     * Out-of-range values are clamped, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.
     */
    override fun invoke(meeting: Meeting) =
        meeting.copy(transcriptionConfidence = confidence.coerceIn(0f, 1f))
}
