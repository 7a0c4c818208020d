/*
 * Holds one speaker's identity, name suggestion and voice data as a serializable value;
 * displayName returns name unchanged, without consulting label, suggestedName or aliases.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

/**
 * With only id and name given, a speaker is a placeholder with colorIndex 0, no embedding and no
 * aliases.
 */
@Serializable
data class Speaker(
    val id: String,
    val name: String,
    val isPlaceholder: Boolean = true,
    val label: String? = null,
    val colorIndex: Int = 0,
    val suggestedName: String? = null,
    val suggestionReason: String? = null,
    val embedding: List<Float>? = null,
    val voiceModel: String? = null,
    val voiceProfileId: String? = null,
    val aliases: List<String> = emptyList(),
) {
    /** The name shown for the speaker. */
    val displayName: String get() = name
}
