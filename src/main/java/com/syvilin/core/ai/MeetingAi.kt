package com.syvilin.core.ai

import com.syvilin.core.model.Meeting
import com.syvilin.core.speakers.SpeakerAssigner

/**
 * AI passes over a meeting transcript.
 *
 * Speaker separation labels segments S1, S2, S3... in order of first appearance. A [Turn] whose
 * [Turn.from] is set marks where a new speaker starts inside its segment: the first words of that
 * speaker's part.
 */
class MeetingAi {

    class Turn(val index: Int, val label: String, val from: String?) {
        override fun equals(other: Any?): Boolean = other is Turn &&
            index == other.index && label == other.label && from == other.from
        override fun hashCode(): Int = (index * 31 + label.hashCode()) * 31 + (from?.hashCode() ?: 0)
        override fun toString(): String = "Turn(index=$index, label=$label, from=$from)"
    }

    /** The result of asking for speakers, and what went wrong if there is none. */
    class Separation(
        val result: SpeakerAssigner.Result?,
        val parts: Int,
        val failedParts: Int,
        val error: String?,
    )

    /** Asks the model which speaker said each "<index>| text" segment in [user]. */
    private suspend fun speakerSeparationCall(
        user: String,
        outputLimit: Int,
        meeting: Meeting,
    ) = json(
        listOf(
            "You are diarizing a meeting transcript that has no reliable speaker labels. Each input line " +
                "is one segment: \"<index>| text\". A segment may contain more than one speaker.",
            "Work out who said what from turn-taking cues: questions and answers, greetings, people " +
                "addressing each other, \"I\"/\"you\" references, changes of topic or style.",
            "Label speakers S1, S2, S3... in order of first appearance, reusing the labels already " +
                "established when they are given. Use \"?\" only when you genuinely cannot tell.",
            "Return ONLY a compact JSON object. Give every segment index with its speaker. Do not repeat " +
                "the segment text. When the speaker changes inside a segment, add another entry for the " +
                "same index whose \"from\" holds the first 3 to 6 words of the new speaker's part, copied " +
                "exactly:\n" +
                "{\"turns\": [{\"i\": 0, \"s\": \"S1\"}, {\"i\": 1, \"s\": \"S2\"}, " +
                "{\"i\": 1, \"s\": \"S1\", \"from\": \"Sure, I can take\"}]}",
        ).joinToString("\n"),
        user, outputLimit, meeting, "Speaker separation",
    )
}
