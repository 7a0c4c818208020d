/*
 * Sends chat requests to an Ollama server and returns the answer text, either as one JSON reply or
 * as a stream of NDJSON lines. Both `complete` and `stream` build their POST through
 * `httpRequest`, which fails fast when no chat model is configured. Each path reports token usage
 * through `reportUsage` and throws `AiException` when the answer is blank. `listModels` reads the
 * server's tag list with the same base URL and Bearer key.
 */
package com.syvilin.core.ai.llm

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AiJson
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.bearer
import com.syvilin.core.ai.executeForJson
import com.syvilin.core.ai.streamError
import com.syvilin.core.ai.streamLines
import com.syvilin.core.ai.toBody
import com.syvilin.core.ai.usage.TokenUsage
import com.syvilin.core.ai.usage.ollama
import com.syvilin.core.ai.usage.reportUsage
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.OkHttpClient
import okhttp3.Request

/** Ollama backend using the native `/api/chat` endpoint. The configured API key
 *  is passed on as a Bearer token. */
class OllamaLlm(
    override val config: ProviderConfig,
    val http: OkHttpClient,
) : LlmClient {

    override suspend fun complete(request: LlmRequest): String {
        val httpRequest = httpRequest(request, stream = false)
        val body = http.executeForJson(httpRequest, config.id)
        reportUsage(body.ollama())
        // A missing `message` or `content` becomes an empty string, so it falls through to the
        // blank-answer check below.
        val text = body["message"]?.jsonObject?.get("content")?.jsonPrimitive?.contentOrNull.orEmpty()
        if (text.isBlank()) throw AiException("${config.id.displayName} returned an empty answer")
        return text
    }

    override suspend fun stream(request: LlmRequest, onDelta: (String) -> Unit): String {
        val out = StringBuilder()
        var finalUsage: TokenUsage? = null
        val httpRequest = httpRequest(request, stream = true)
        http.streamLines(httpRequest, config.id) { line ->
            if (line.isBlank()) return@streamLines   // Ollama streams an NDJSON object per line
            // Lines that do not parse as a JSON object are skipped silently rather than ending the
            // stream.
            val obj = runCatching { AiJson.parseToJsonElement(line).jsonObject }.getOrNull() ?: return@streamLines
            // An error object in the stream aborts it at once, discarding any text already
            // gathered.
            streamError(obj)?.let { throw AiException("${config.id.displayName} error: $it") }
            obj.ollama()?.let { finalUsage = it }          // keep the last usage reported
            val delta = obj["message"]?.jsonObject?.get("content")?.jsonPrimitive?.contentOrNull.orEmpty()
            if (delta.isNotEmpty()) {
                out.append(delta)
                // The callback gets the whole text so far, not just the new piece: deltas "Hel"
                // then "lo" give "Hel" and then "Hello".
                onDelta(out.toString())
            }
        }
        // This check comes before usage is reported, so an empty stream throws and its usage is
        // never reported.
        if (out.isBlank()) throw AiException("${config.id.displayName} returned an empty answer")
        reportUsage(finalUsage)
        return out.toString()
    }

    /** `POST {baseUrl}/api/chat`. `stream` is `false` for the one-shot path (the whole
     *  answer arrives in a single JSON body) and `true` for NDJSON streaming. */
    fun httpRequest(request: LlmRequest, stream: Boolean): Request {
        // A blank model throws here, before any HTTP request is built or sent.
        val model = config.chatModel.ifBlank { throw AiException("No chat model set for ${config.id.displayName}") }
        val body = buildJsonObject {
            put("model", model)
            put("stream", stream)
            if (request.jsonMode) put("format", "json")    // constrain output to JSON
            // Length cap → Ollama's `num_predict` in the options block.
            request.outputLimit?.let { put("options", buildJsonObject { put("num_predict", it) }) }
            putJsonArray("messages") {
                // The system prompt is always sent as the first message, ahead of the conversation
                // turns.
                add(buildJsonObject { put("role", "system"); put("content", request.system) })
                normalizedTurns(request.messages).forEach { turn ->
                    add(buildJsonObject {
                        // Any role other than USER is sent as "assistant".
                        put("role", if (turn.role == LlmRole.USER) "user" else "assistant")
                        put("content", turn.content)
                    })
                }
            }
        }
        val builder = Request.Builder()
        builder.url("${config.baseUrl}/api/chat")
        builder.bearer(config.apiKey)
        builder.method("POST", body.toBody())
        return builder.build()
    }

    /** The models Ollama has available, from `/api/tags`, sorted by name. */
    override suspend fun listModels(): List<String> {
        val builder = Request.Builder()
        builder.url("${config.baseUrl}/api/tags")
        builder.bearer(config.apiKey)
        builder.get()
        val req = builder.build()
        // Entries that are not objects are skipped, `name` is preferred over `model`, and entries
        // with neither are dropped.
        return http.executeForJson(req, config.id)["models"]?.jsonArray.orEmpty()
            .mapNotNull { it as? JsonObject }
            .mapNotNull { (it["name"] ?: it["model"])?.jsonPrimitive?.contentOrNull }
            .sorted()
    }
}
