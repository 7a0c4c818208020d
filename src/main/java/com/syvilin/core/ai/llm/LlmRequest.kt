package com.syvilin.core.ai.llm

/**
 * Requests compare equal field by field; defaults mean plain text, an 8192-token cap and no cache
 * key.
 */
data class LlmRequest(
    val system: String,
    val messages: List<LlmMessage>,
    val jsonMode: Boolean = false,
    // Upper bound on generated tokens.
    val maxTokens: Int = 8192,
    // Expected upper bound of real output. Null = open-ended: no expected cap.
    val outputLimit: Int? = null,
    // Optional prompt-cache key for the static `system` prefix.
    val cachePrefix: String? = null,
)
