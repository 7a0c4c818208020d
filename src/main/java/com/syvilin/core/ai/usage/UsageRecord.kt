package com.syvilin.core.ai.usage

import kotlinx.serialization.Serializable

/** One AI call's token receipt. */
@Serializable
data class UsageRecord(
    val at: Long,
    val provider: String,
    val model: String,
    val meetingId: String? = null,
    val purpose: String = "",
    val usage: TokenUsage,
)
