/*
 * Serializable follow-up question with an optional context, and an answer that is null when
 * absent.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FollowUpQuestion(
    val id: String,
    val question: String,
    val context: String = "",
    val answer: String? = null,
)
