/*
 * Serializable record with a required id and name; the other fields default to empty.
 */
package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/**
 * Because of those defaults, kotlinx.serialization can decode input that omits focus, sections or
 * titleWords.
 */
@Serializable
data class CustomFormat(
    val id: String,
    val name: String,
    val focus: String = "",
    val sections: List<FormatSection> = emptyList(),
    val titleWords: String = "",
)
