package com.syvilin.core.ai.stt

/** Normalized transcription result. */
data class SttResult(
    val segments: List<RawSegment>,
    /** Whether the provider returned speaker labels. */
    val diarized: Boolean,
)
