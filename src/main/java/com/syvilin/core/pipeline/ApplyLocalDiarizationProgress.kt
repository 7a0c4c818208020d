package com.syvilin.core.pipeline

import kotlin.jvm.internal.Ref

internal class ApplyLocalDiarizationProgress(
    private val last: Ref.FloatRef,
    private val pipeline: MeetingPipeline,
    private val meetingId: String,
) {
    suspend operator fun invoke(f: Float) {
        // Only store progress once it has moved by at least 2% or is complete.
        if (f - last.element >= 0.02f || f >= 1f) {
            // last only moves when a value is stored: from 0.10, 0.11 is skipped and 0.13 stored.
            last.element = f
            pipeline.repo.update(meetingId, ProgressUpdate(fraction = f))
        }
    }
}
