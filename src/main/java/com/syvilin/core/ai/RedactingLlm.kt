package com.syvilin.core.ai

import com.syvilin.core.ai.llm.LlmClient
import com.syvilin.core.ai.llm.LlmRequest

/**
 * [LlmClient] decorator that protects private details on their way to the AI provider.
 *
 * For every request it replaces the sensitive values in the request with placeholder
 * tokens (see [Redaction]), forwards the sanitised request to [inner], and swaps the placeholders
 * back to the real values in whatever the model returns — so the text that reaches the user
 * reads naturally while the provider never sees the values themselves.
 *
 * A fresh [Redaction] per request keeps placeholder numbering per call, so a concurrent or
 * later call never inherits values from another. Streaming restores incrementally, holding back
 * any half-written placeholder at the tail so a token split across chunks is never surfaced.
 *
 * @param inner    the provider the sanitised request is forwarded to.
 * @param settings categories to redact and any extra terms.
 */
class RedactingLlm(
    private val inner: LlmClient,
    private val settings: RedactionSettings,
) : LlmClient {
    override val config: ProviderConfig get() = inner.config
    /**
     * Model listing sends no user text, so it bypasses redaction.
     */
    override suspend fun listModels(): List<String> = inner.listModels()

    override suspend fun complete(request: LlmRequest): String {
        val redaction = Redaction(settings)
        // withRule runs after redact, so it checks for placeholders in the sanitised request, and
        // its own example tokens are never rewritten.
        return redaction.restore(inner.complete(redaction.redact(request).withRule()))
    }

    override suspend fun stream(request: LlmRequest, onToken: (String) -> Unit): String {
        val redaction = Redaction(settings)
        // The final return restores the complete text from inner.stream, which covers any tail
        // that was held back from onToken.
        return redaction.restore(inner.stream(redaction.redact(request).withRule()) { partial ->
            // Emit only what's provably placeholder-free; hold the rest for the next call.
            val safe = partial.substring(0, Redaction.PARTIAL_TAIL.find(partial)?.range?.first ?: partial.length)
            // The held-back prefix already stands alone, so restore can swap in values without
            // waiting for later chunks.
            onToken(redaction.restore(safe))
        })
    }

    /**
     * Standing rule appended to the system prompt whenever this request actually carries
     * placeholders: tell the model what they are and to write them back verbatim for
     * [Redaction.restore] to swap in.
     *
     * Appended only when the request carries a placeholder, so a request with nothing to redact
     * reaches the model untouched.
     */
    private fun LlmRequest.withRule(): LlmRequest {
        // The texts are joined only to test for a token, so the separator and order do not matter.
        val present = system + messages.joinToString { it.content }
        if (PLACEHOLDER.containsMatchIn(present)) {
            val rule = "\n\nSome private details were replaced with placeholders like [NAME_1], " +
                "[EMAIL_1] or [PHONE_1] before you received the text. Treat each as the person or " +
                "detail it stands for and write placeholders exactly as given (including the " +
                "brackets) wherever you refer to them; never guess what they hide."
            // copy leaves the caller's request unchanged, so a retry with it starts without the
            // rule.
            return copy(system = system + rule)
        }
        return this
    }

    companion object {
        /** A placeholder token as [Redaction] writes them, `[KIND_n]`. */
        private val PLACEHOLDER = Regex("""\[(EMAIL|PHONE|CARD|NAME)_\d+]""")
    }
}
