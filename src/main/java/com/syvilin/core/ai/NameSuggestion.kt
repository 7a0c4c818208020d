package com.syvilin.core.ai

/** A suggested name for one speaker. */
data class NameSuggestion(
    val speakerId: String,
    val name: String,
    val confidence: Double,
    val reason: String,
)
