package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * A topic with a name and an optional summary.
 */
@Serializable
data class Topic(
    val name: String,
    val summary: String = "",
)
