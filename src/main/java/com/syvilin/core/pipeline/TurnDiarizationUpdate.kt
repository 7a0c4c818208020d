/*
 * Stores a fixed progress fraction for one meeting in the pipeline's repository on each
 * invocation.
 */
package com.syvilin.core.pipeline

internal class TurnDiarizationUpdate(
    private val pipeline: MeetingPipeline,
    private val meetingId: String,
    private val fraction: Float,
) {
    suspend operator fun invoke() {
        pipeline.repo.update(meetingId, ProgressUpdate(fraction = fraction))
    }
}
