package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/**
 * User controls for redacting personal data before text is sent to a model. Off by default. When
 * on, matches are swapped for stable placeholder tokens on the way out and restored in the AI's
 * reply, so the model can still reason about e.g. "the same phone number".
 */
@Serializable
data class RedactionSettings(
    val enabled: Boolean = false,
    val emails: Boolean = true,
    val phones: Boolean = true,
    val cards: Boolean = true,
    /**
     * Names to redact, one group per line — every name in a line is treated as one person and all
     * replaced by the same token (so a first name, a full name and a title with surname on one line
     * each become the same placeholder). Separate people with newlines, synonyms with commas.
     * Matched case-insensitively on word boundaries.
     */
    val names: String = "",
) {
    /** Whether any redaction would actually apply (a category on, or names listed). */
    val active: Boolean get() = enabled && (emails || phones || cards || Redaction.nameGroups(names).isNotEmpty())
}
