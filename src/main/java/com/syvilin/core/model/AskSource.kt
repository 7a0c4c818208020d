/*
 * Cited meeting reference, optionally pinned to a start time or segment.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * Only meetingId and title are required when decoding.
 */
@Serializable
data class AskSource(
    val meetingId: String,
    val title: String,
    val startMs: Long? = null,
    val segmentId: String? = null,
    val label: String = "",
)
