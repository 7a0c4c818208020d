/*
 * Records one labeled timeline event as a serializable value; omitted fields default to durationMs
 * 0 and ok true.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TimelineEntry(
    val label: String,
    val at: Long,
    val durationMs: Long = 0,
    val ok: Boolean = true,
)
