/*
 * Builds a serializable summary of transcript segments: the segment count, a short text preview
 * and total speaking time per speaker, tagged with a caller-supplied version.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TranscriptStats(
    val lines: Int = 0,
    val preview: String = "",
    val speakingMs: Map<String, Long> = emptyMap(),
    val version: Long = 0
) {
    companion object {
        fun of(segments: List<TranscriptSegment>, version: Long): TranscriptStats {
            return TranscriptStats(
                lines = segments.size,
                preview = preview(300, segments),
                speakingMs = speakingMs(segments),
                version = version
            )
        }

        fun preview(maxChars: Int, segments: List<TranscriptSegment>): String {
            val sb = StringBuilder()
            for (seg in segments) {
                if (sb.length >= maxChars) break
                if (sb.isNotEmpty()) sb.append(' ')
                sb.append(seg.text)
            }
            // The loop stops only once the limit is reached, so the last segment can overshoot;
            // take trims it, e.g. maxChars 5 with "abc","defg" gives "abc defg" then "abc d".
            return sb.toString().take(maxChars)
        }

        // Total speaking time per speaker; segments without a speaker are skipped.
        fun speakingMs(segments: List<TranscriptSegment>): HashMap<String, Long> {
            val ms = HashMap<String, Long>()
            for (seg in segments) {
                val speaker = seg.speakerId ?: continue
                // Segments whose end precedes their start add zero rather than reducing the
                // speaker's total.
                ms[speaker] = (ms[speaker] ?: 0L) + (seg.endMs - seg.startMs).coerceAtLeast(0)
            }
            return ms
        }
    }
}
