/*
 * Serializable record of one audio segment: its index, file path, and start and end offsets.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AudioChunk(
    val index: Int,
    val path: String,
    val startMs: Long,
    val endMs: Long,
)
