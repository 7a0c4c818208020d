package com.syvilin.app.importing

import com.syvilin.core.pipeline.MeetingPipeline

/**
 * One labelled processing step of a meeting, run as a stage of [pipeline] so the meeting shows
 * [label] while [block] runs. [kind] 4 is the AI step of an analysis; the stage is the same for all.
 */
class ImportStep(
    private val pipeline: MeetingPipeline,
    private val meetingId: String,
    private val label: String,
    private val block: suspend () -> Unit,
    @Suppress("unused") private val kind: Int,
) : suspend () -> Unit {
    override suspend fun invoke() = pipeline.stage(meetingId, label) { block() }
}
