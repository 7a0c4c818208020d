package com.syvilin.core.speakers

import kotlinx.serialization.Serializable

/**
 * A saved voice identity: an [embedding] plus how many observations ([samples]) went into it.
 * [model] records which embedding model produced it; null when unknown.
 */
@Serializable
data class VoiceProfile(
    val id: String,
    val name: String,
    val embedding: List<Float>,
    val samples: Int = 1,
    val updatedAt: Long = 0L,
    val model: String? = null,
)
