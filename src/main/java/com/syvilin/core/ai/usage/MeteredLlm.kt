package com.syvilin.core.ai.usage

import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.llm.LlmClient
import com.syvilin.core.ai.llm.LlmRequest
import com.syvilin.core.util.Clock
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

/**
 * A decorator that meters every inference call made through the wrapped [LlmClient].
 * It records provider-reported token usage captured through a [UsageCollector] in the
 * call's coroutine context, or a coarse estimate when none was reported.
 */
class MeteredLlm(
    private val inner: LlmClient,
    private val ledger: UsageLedger,
) : LlmClient {
    private val clock = Clock.System

    override suspend fun complete(request: LlmRequest): String = metered(request) { inner.complete(request) }

    /**
     * The returned full text, not the streamed pieces, feeds the output estimate.
     */
    override suspend fun stream(request: LlmRequest, onText: (String) -> Unit): String =
        metered(request) { inner.stream(request, onText) }

    /**
     * Only complete and stream are metered. Listing models passes straight through unrecorded.
     */
    override suspend fun listModels() = inner.listModels()

    override val config: ProviderConfig
        get() = inner.config

    /**
     * The fallback estimate truncates, so a 400-character prompt counts as 100 input tokens and a
     * 7-character reply as 1.
     */
    private suspend fun metered(request: LlmRequest, block: suspend () -> String): String {
        // A fresh collector per call keeps one call's reported usage out of another's record.
        val collector = UsageCollector()
        // Run the call with the collector in its coroutine context so provider-reported
        // usage can be written into it.
        val text = withContext(collector) { block() }

        // Prefer provider-reported usage. Fall back to an explicitly-estimated count
        // (about four characters per token) when the provider didn't report usage.
        val usage = collector.usage ?: TokenUsage(
            input = ((request.system.length + request.messages.sumOf { it.content.length }) / 4L),
            output = (text.length / 4L),
            estimated = true,
        )

        // The tag comes from the caller's context. Without one, the record has no meeting id.
        val tag = coroutineContext[UsageTag.Key]
        // Best-effort ledger write: the call itself already succeeded (the text is real), so a
        // failure building or persisting the usage record must never discard that result.
        try {
            val record = UsageRecord(
                at = clock.now(),
                provider = config.id.name,
                model = config.chatModel,
                meetingId = tag?.meetingId,
                purpose = tag?.purpose ?: "",
                usage = usage,
            )
            ledger.record(record)
        } catch (_: Throwable) {
            // Intentionally ignored — see the comment above.
        }
        return text
    }
}
