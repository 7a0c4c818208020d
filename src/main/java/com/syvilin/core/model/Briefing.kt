/*
 * Serializable script text, with an optional audio path and a creation time that defaults to zero.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Briefing(
    val script: String,
    val audioPath: String? = null,
    val createdAt: Long = 0,
)
