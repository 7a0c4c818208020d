/*
 * Runs the labelled AI steps for one meeting in parallel, wrapping each in an ImportStep run
 * through pipeline.step. All of them share one errors list, and run returns only after every step
 * has finished.
 */
package com.syvilin.core.pipeline

import com.syvilin.app.importing.ImportStep

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class AnalyzeAiSteps(
    private val aiSteps: List<Pair<String, suspend () -> Unit>>,
    private val pipeline: MeetingPipeline,
    private val errors: MutableList<String>,
    private val meetingId: String,
) {
    // Runs all AI steps concurrently and waits for every one of them.
    suspend fun CoroutineScope.run() =
        aiSteps.map { (label, step) ->
            async {
                // Each label is passed both to pipeline.step and to ImportStep.
                pipeline.step(errors, label, ImportStep(pipeline, meetingId, label, step, 4))
            }
        }.awaitAll()
}
