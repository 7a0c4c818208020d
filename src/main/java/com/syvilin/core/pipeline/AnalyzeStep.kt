/*
 * Runs one speaker or transcript analysis step on a meeting, chosen by an integer kind.
 */
package com.syvilin.core.pipeline

internal class AnalyzeStep(
    private val pipeline: MeetingPipeline,
    private val meetingId: String,
    private val kind: Int,
) {
    // Some steps hand their result back to the caller, the others finish with Unit.
    suspend operator fun invoke(): Any? {
        // Some kinds repeat each other: 0 and 7, 1 and 5, 2 and 6, and 3 with 8, any higher kind
        // and any negative kind. Only kinds 1, 4 and 5 return the pipeline's own result.
        when (kind) {
            // Kind 0 runs voice recognition inside a named stage, while kind 2 calls it directly.
            0 -> pipeline.stage(meetingId, "Recognising saved voices") { pipeline.recognizeVoices(meetingId) }
            1 -> return pipeline.separateSpeakers(meetingId)
            2 -> pipeline.recognizeVoices(meetingId)
            3 -> pipeline.suggestSpeakerNames(meetingId)
            4 -> return pipeline.applyGlossary(meetingId)
            5 -> return pipeline.separateSpeakers(meetingId)
            6 -> pipeline.recognizeVoices(meetingId)
            7 -> pipeline.stage(meetingId, "Recognising saved voices") { pipeline.recognizeVoices(meetingId) }
            else -> pipeline.suggestSpeakerNames(meetingId)
        }
        // Steps that have no result of their own return Unit, so every kind still hands back a
        // value.
        return Unit
    }
}
