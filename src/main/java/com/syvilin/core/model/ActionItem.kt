package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * An action item together with its done / edited state and timestamps.
 */
@Serializable
data class ActionItem(
    val id: String,
    val task: String,
    val owner: String? = null,
    val dueDate: String? = null,
    val dueDateIso: String? = null,
    val priority: String? = null,
    val done: Boolean = false,
    val edited: Boolean = false,
    val updatedAt: Long = 0,
    /** Time of the last sync, 0 when not yet synced. */
    val syncedAt: Long = 0,
)
