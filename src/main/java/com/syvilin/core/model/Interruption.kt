package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * A window of context lost to an interruption, starting at [atMs] and
 * lasting [durationMs], with an optional [reason].
 */
@Serializable
data class Interruption(
    val atMs: Long,
    val durationMs: Long,
    val reason: String = "",
)
