/*
 * Wraps one AI analysis of a meeting as a callable: kind 0 generates insights, and any other kind
 * generates gaps.
 */
package com.syvilin.core.pipeline

internal class AnalyzeAiStep(
    private val pipeline: MeetingPipeline,
    private val meetingId: String,
    private val fromNotes: Boolean,
    private val kind: Int,
) {
    suspend operator fun invoke() {
        when (kind) {
            0 -> pipeline.generateInsights(meetingId, fromNotes)
            else -> pipeline.generateGaps(meetingId, fromNotes)
        }
    }
}
