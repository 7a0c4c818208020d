/*
 * Serializable chat message holding a role, text, creation time and optional excerpt.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * Absent optional fields decode to their defaults.
 */
@Serializable
data class ChatMessage(
    val id: String,
    val role: ChatRole,
    val content: String,
    val createdAt: Long,
    val excerpt: ExcerptRef? = null,
    val isError: Boolean = false,
    val stopped: Boolean = false,
)
