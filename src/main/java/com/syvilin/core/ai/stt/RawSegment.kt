package com.syvilin.core.ai.stt

/**
 * Common transcription segment, independent of which provider produced it.
 */
data class RawSegment(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    /** Provider diarization label, if the API returned one. */
    val speakerLabel: String? = null,
    val confidence: Float? = null,
    val words: List<Any>? = null,
)
