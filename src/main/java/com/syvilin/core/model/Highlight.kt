package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * A standout moment of a recording, with an optional speaker, timestamp
 * and free-text reason (`why`) for flagging it.
 */
@Serializable
data class Highlight(
    val text: String,
    val speaker: String? = null,
    val timestamp: String? = null,
    val why: String? = null,
)
