package com.syvilin.core.ai.llm

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AiJson
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.bearer
import com.syvilin.core.ai.executeForJson
import com.syvilin.core.ai.headers
import com.syvilin.core.ai.streamEvents
import com.syvilin.core.ai.toBody
import com.syvilin.core.ai.usage.TokenUsage
import com.syvilin.core.ai.usage.openAi
import com.syvilin.core.ai.usage.reportUsage

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * LLM client for providers that speak the OpenAI Chat Completions dialect. Everything
 * provider-specific comes from [ProviderId] and the resolved [ProviderConfig]: base URL,
 * model, extra headers, and the rules for `reasoning_effort` / `json_mode`.
 *
 * The dialect differences this client has to honour:
 *  - `max_completion_tokens` (OpenAI) vs `max_tokens` for the output budget.
 *  - `reasoning_effort` being rejected, which triggers one retry without it.
 *  - `response_format: json_object` only for providers that support JSON mode.
 *  - `message.content` arriving as a string, an array of parts, or `null`.
 */
class OpenAiCompatibleLlm(
    override val config: ProviderConfig,
    private val http: OkHttpClient,
) : LlmClient {

    override suspend fun complete(request: LlmRequest): String = withEffortFallback { effort ->
        val response = http.executeForJson(httpRequest(request, effort, stream = false), config.id)
        reportUsage(openAi(response))
        response.textOf()
    }

    override suspend fun stream(request: LlmRequest, onText: (String) -> Unit): String =
        withEffortFallback { effort ->
            val full = StringBuilder()
            var usage: TokenUsage? = null
            val leftover = http.streamEvents(
                httpRequest(request, effort, stream = true),
                config.id,
            ) { data ->
                val delta = AiJson.parseToJsonElement(data).jsonObject["choices"]
                    ?.jsonArray?.firstOrNull()
                    ?.jsonObject?.get("delta")
                    ?.jsonObject
                    ?.get("content")
                    ?.let(::contentText)
                    .orEmpty()
                if (delta.isNotEmpty()) {
                    full.append(delta)
                    // onText always receives the whole text so far, not just the new delta.
                    onText(full.toString())
                }
                // Keeps the last usage any event reported, since events without usage return null
                // and must not erase an earlier value.
                usage = openAi(AiJson.parseToJsonElement(data).jsonObject) ?: usage
            }
            // With no streamed text, the body left over after the events is parsed as a plain
            // non-streaming reply. A body that is not a JSON object becomes an AiException showing
            // its first 200 characters.
            if (full.isBlank() && leftover.isNotBlank()) {
                // Nothing was streamed: treat the leftover body as one non-streaming response.
                val whole = runCatching { AiJson.parseToJsonElement(leftover).jsonObject }.getOrNull()
                    ?: throw AiException(
                        "${config.id.displayName} returned an unexpected response: ${leftover.take(200)}",
                    )
                reportUsage(openAi(whole))
                val text = whole.textOf()
                onText(text)
                return@withEffortFallback text
            }
            // Whitespace-only streamed output counts as empty here too.
            if (full.isBlank()) {
                throw AiException("${config.id.displayName} returned an empty answer")
            }
            reportUsage(usage)
            full.toString()
        }

    override suspend fun listModels(): List<String> {
        // The listing lives at <base>/models, under either `data` or `models`.
        val req = Request.Builder()
            .url("${config.baseUrl}/models")
            .bearer(config.apiKey)
            .headers(config.extraHeaders)
            .get()
            .build()
        val json = http.executeForJson(req, config.id)
        // If neither key is present the result is empty. A key whose value is not an array makes
        // jsonArray throw.
        val list = json["data"] ?: json["models"] ?: return emptyList()
        return list.jsonArray.mapNotNull { el ->
            // Entries carry their id under `id` or, failing that, `name`; non-objects are skipped.
            val obj = el as? JsonObject ?: return@mapNotNull null
            // Entries with neither id nor name are dropped, and the remaining ids are returned
            // sorted.
            val id = (obj["id"] ?: obj["name"])?.jsonPrimitive?.contentOrNull
            // Strip a leading "models/" from ids.
            id?.removePrefix("models/")
        }.sorted()
    }

    /**
     * Calls [call] with the configured reasoning effort. If the server rejects the request
     * with a 400–422 error whose message mentions reasoning, retries once without an effort,
     * so other errors still surface their real message.
     */
    suspend fun withEffortFallback(call: suspend (String?) -> String): String {
        // This check sits outside the try, so a blank model fails before any HTTP call and never
        // triggers a retry.
        if (config.chatModel.isBlank()) {
            throw AiException("No chat model set for ${config.id.displayName}")
        }
        val effort = config.reasoningEffort.takeIf { it.isNotBlank() }
        return try {
            call(effort)
        } catch (e: AiException) {
            val code = e.statusCode
            // Rethrows the original error when no effort was sent, when there is no status code,
            // when the code is outside 400..422, or when the message does not mention reasoning.
            if (effort == null ||
                code == null || code !in 400..422 ||
                e.message.orEmpty().contains("reasoning", ignoreCase = true).not()
            ) throw e
            // The retry drops the effort and runs only once. If it fails, that error propagates
            // instead of the first one.
            call(null)
        }
    }

    private fun httpRequest(request: LlmRequest, effort: String?, stream: Boolean): Request {
        val body = buildJsonObject {
            put("model", config.chatModel)
            putJsonArray("messages") {
                addJsonObject { put("role", "system"); put("content", request.system) }
                for (m in request.messages) {
                    addJsonObject {
                        put("role", m.role.wire)
                        put("content", m.content)
                    }
                }
            }
            // JSON mode is silently left out when the provider does not support it, even if the
            // request asks for it.
            if (request.jsonMode && config.id.supportsJsonMode) {
                putJsonObject("response_format") { put("type", "json_object") }
            }
            effort?.let { put("reasoning_effort", it) }
            request.outputLimit?.let { limit ->
                val key = if (config.id == ProviderId.OPENAI) "max_completion_tokens" else "max_tokens"
                put(key, limit)
            }
            if (stream) put("stream", true)
        }
        return Request.Builder()
            .url("${config.baseUrl}/chat/completions")
            .bearer(config.apiKey)
            .headers(config.extraHeaders)
            // Attribution headers sent only to OpenRouter.
            .apply {
                if (config.id == ProviderId.OPENROUTER) {
                    header("HTTP-Referer", "https://app.example")
                    header("X-Title", "SyviLin")
                }
            }
            .post(body.toBody())
            .build()
    }

    private fun JsonObject.textOf(): String {
        val first = this["choices"]?.jsonArray?.firstOrNull()
            ?: throw AiException("${config.id.displayName} returned no choices")
        val message = first.jsonObject["message"]?.jsonObject
        // A missing message or content, or blank text, ends in the same "empty answer" error.
        return message?.get("content")?.let(::contentText).orEmpty()
            .ifBlank { throw AiException("${config.id.displayName} returned an empty answer") }
    }

    /**
     * A JSON null content yields "". Array parts without text add nothing, and a part that is not
     * an object throws.
     */
    companion object {
        /** `content` is either a plain string or an array of parts. */
        fun contentText(content: JsonElement): String = when (content) {
            is JsonPrimitive -> content.contentOrNull.orEmpty()
            is JsonArray -> content.joinToString(separator = "") { part ->
                part.jsonObject["text"]?.jsonPrimitive?.contentOrNull.orEmpty()
            }
            else -> ""
        }
    }
}
