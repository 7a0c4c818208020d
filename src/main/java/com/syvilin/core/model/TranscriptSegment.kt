package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * A single transcript segment with start and end times in milliseconds.
 */
@Serializable
data class TranscriptSegment(
    val id: String,
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val speakerId: String? = null,
    val confidence: Float? = null,
    val words: List<WordTiming>? = null,
)
