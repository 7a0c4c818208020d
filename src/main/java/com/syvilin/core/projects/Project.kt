package com.syvilin.core.projects

import kotlinx.serialization.Serializable

@Serializable
data class Project(
    val id: String,
    val name: String,
    val titleWords: List<String> = emptyList(),
    val about: String = "",
    val createdAt: Long = 0L,
    val archived: Boolean = false,
    /** When the project was last saved: every create or edit builds a new Project, stamped then. */
    val lastEditedMs: Long = System.currentTimeMillis(),
)
