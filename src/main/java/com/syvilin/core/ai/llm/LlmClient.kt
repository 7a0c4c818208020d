package com.syvilin.core.ai.llm

import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import okhttp3.OkHttpClient

/** One chat provider, configured by [config]. */
interface LlmClient {
    val config: ProviderConfig

    /** The whole answer to [request]. */
    suspend fun complete(request: LlmRequest): String

    /** Streams the answer: [onText] receives the whole text so far after each piece. */
    suspend fun stream(request: LlmRequest, onText: (String) -> Unit): String

    /** The model names the provider offers, sorted. */
    suspend fun listModels(): List<String>
}

/** The client that speaks [config]'s provider: Ollama's own API, else the OpenAI dialect. */
fun createLlmClient(config: ProviderConfig, http: OkHttpClient): LlmClient =
    if (config.id == ProviderId.OLLAMA) OllamaLlm(config, http) else OpenAiCompatibleLlm(config, http)

/** The chat client for this config. */
fun ProviderConfig.create(http: OkHttpClient): LlmClient = createLlmClient(this, http)
