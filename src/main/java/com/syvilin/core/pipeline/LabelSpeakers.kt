/*
 * Applies one diarized block to a meeting. Speakers and segments are relabelled first, then live
 * speakers with collected samples get embeddings and possibly a matched voice profile. Samples and
 * matches are keyed by the live label without its prefix, and speakersFinal is never cleared here.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.ai.stt.DiarizedBlock
import com.syvilin.core.model.Meeting
import com.syvilin.core.speakers.SpeakerAssigner
import com.syvilin.core.speakers.VoiceMatch

/**
 * Relabels the meeting's speakers from a block's diarization, then gives each live speaker
 * its voice embedding. A placeholder speaker with a voice match takes the matched name and
 * voice, unless another speaker already has that name.
 */
internal class LabelSpeakers(
    private val diarized: DiarizedBlock,
    private val blockStartMs: Long,
    private val pipeline: MeetingPipeline,
    private val forceFinal: Boolean,
    private val samplesBySpeaker: LinkedHashMap<String, FloatArray>,
    private val matchBySpeaker: Map<String, VoiceMatch>,
) : (Meeting) -> Meeting {
    override fun invoke(meeting: Meeting): Meeting {
        val turns = diarized.turns
        // Relabelling uses the block start and the pipeline's shared random source, and its
        // segments replace the meeting's segments in the returned copy.
        val result = SpeakerAssigner.relabel(meeting.speakers, meeting.segments, turns, "live:", blockStartMs, pipeline.random)
        val withEmbeddings = result.speakers.map { speaker ->
            val key = speaker.label?.takeIf { it.startsWith("live:") }?.removePrefix("live:") ?: return@map speaker
            val samples = samplesBySpeaker[key] ?: return@map speaker
            val match = matchBySpeaker[key]
            val voices = pipeline.voices

            // A placeholder with a match takes the matched voice, unless its name is
            // already taken by another speaker; otherwise only the embedding is attached.
            when {
                // The name clash check ignores case and skips the speaker itself, so only a
                // different speaker already holding the matched name blocks the rename.
                match != null && speaker.isPlaceholder && result.speakers.none {
                    it.id != speaker.id && it.name.equals(match.profile.name, true)
                } ->
                    speaker.copy(
                        name = match.profile.name, label = null, embedding = samples.toList(),
                        voiceModel = voices?.model, voiceProfileId = match.profile.id,
                    )
                else -> speaker.copy(
                    embedding = samples.toList(),
                    voiceModel = voices?.model,
                )
            }
        }

        // Once true, speakersFinal stays true; forceFinal can only set it.
        val resegmented = meeting.speakersFinal || forceFinal
        return meeting.copy(speakers = withEmbeddings, segments = result.segments, speakersFinal = resegmented)
    }
}
