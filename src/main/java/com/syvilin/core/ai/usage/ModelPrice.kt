package com.syvilin.core.ai.usage

import kotlinx.serialization.Serializable

/**
 * Per-model price per **one million** tokens (cached-input is the rate applied to prompt-cache
 * hits; null means cached input is billed at the regular input rate).
 */
@Serializable
data class ModelPrice(
    val input: Double = 0.0,
    val output: Double = 0.0,
    val cachedInput: Double? = null,
) {
    /**
     * Prices are per million tokens, and cached input is taken out of input so it is not billed
     * twice. For example, 1000 input with 400 cached, 200 output, rates 2.0/0.5/8.0 gives (1600 +
     * 200 + 1200) / 1e6 = 0.003.
     */
    fun cost(u: TokenUsage): Double {
        val cached = u.cachedInput * (cachedInput ?: input)
        val fresh = (u.input - u.cachedInput) * input
        return (u.output * output + (cached + fresh)) / 1_000_000.0
    }
}
