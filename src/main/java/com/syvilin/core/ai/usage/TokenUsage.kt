package com.syvilin.core.ai.usage

import kotlinx.serialization.Serializable

/**
 * Token counts for a request. `cachedInput` is the prompt-cache-read portion of input
 * (priced at the cached-input rate where one is set). `estimated` marks counts that were
 * estimated rather than reported.
 */
@Serializable
data class TokenUsage(
    val input: Long,
    val output: Long,
    val cachedInput: Long = 0,
    val estimated: Boolean = false,
) {
    /**
     * Adds each count field by field. Long addition wraps silently on overflow. The total counts
     * as estimated if either side was estimated, so a partly estimated sum is never shown as
     * exact.
     */
    operator fun plus(other: TokenUsage): TokenUsage =
        TokenUsage(
            input + other.input,
            output + other.output,
            cachedInput + other.cachedInput,
            estimated || other.estimated,
        )
}
