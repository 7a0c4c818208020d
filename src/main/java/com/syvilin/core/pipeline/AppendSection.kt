/*
 * Appends one titled section to a meeting, leaving existing sections in place.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingSection
import com.syvilin.core.model.TranscriptSegment

/** Adds a labelled section running from [startMs] to the end of the last of [segments]. */
internal class AppendSection(
    private val startMs: Long,
    private val segments: List<TranscriptSegment>,
    private val title: String,
) : (Meeting) -> Meeting {
    /**
     * The end time comes from the last segment, so segments must be non-empty or last() throws.
     */
    override fun invoke(meeting: Meeting) =
        meeting.copy(sections = meeting.sections + MeetingSection(startMs, segments.last().endMs, title))
}
