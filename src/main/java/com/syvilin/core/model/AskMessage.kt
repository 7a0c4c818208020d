/*
 * Chat message with role, text, creation time, cited sources and status flags.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * Only id, role, content and createdAt are required when decoding.
 */
@Serializable
data class AskMessage(
    val id: String,
    val role: ChatRole,
    val content: String,
    val createdAt: Long,
    val sources: List<AskSource> = emptyList(),
    val isError: Boolean = false,
    val stopped: Boolean = false,
    val scope: String = "",
)
