package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** A free-form note, stored as one JSON file; [sourceMeetingId] is set when it was saved from a meeting. */
@Serializable
data class Note(
    val id: String,
    val title: String = "",
    val content: String = "",
    val createdAt: Long = 0,
    val updatedAt: Long = createdAt,
    val sourceMeetingId: String? = null,
)
