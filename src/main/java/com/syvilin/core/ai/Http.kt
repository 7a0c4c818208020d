package com.syvilin.core.ai

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.connection.RealCall

internal val AiJson = Json { ignoreUnknownKeys = true }

internal val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

private val RETRY_STATUS = setOf(429, 502, 503, 504)

/**
 * Wait for an OkHttp call without blocking a thread. The request is cancelled
 * if the coroutine is cancelled.
 */
internal suspend fun RealCall.await(): Response = suspendCancellableCoroutine { cont ->
    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A cancelled call reports an IOException here; resuming an already cancelled
            // continuation is skipped.
            if (cont.isCancelled) return
            cont.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // If the coroutine is cancelled before the response is delivered, it is closed.
            cont.resume(response) { response.close() }
        }
    })
    // Cancelling the OkHttp call is what stops the request when the coroutine is cancelled.
    cont.invokeOnCancellation { runCatching { cancel() } }
}

/**
 * Build an [AiException] for an HTTP error: the provider's own error message
 * is included, plus a short hint for common statuses.
 */
internal fun httpError(provider: ProviderId, status: Int, body: String): AiException {
    val detail = extractErrorMessage(body)
    val hint = when (status) {
        400 -> null
        // With zero data retention on, a 422 means the model has no compliant route.
        422 -> if (provider.supportsZdr)
            "This model has no zero-data-retention route at ${provider.displayName}. Pick another model or turn off ZDR in Settings."
        else null
        401, 403 -> "Check the API key for ${provider.displayName} in Settings."
        429 -> "Rate limited or out of credit at ${provider.displayName}."
        404 -> "Check the base URL and model name for ${provider.displayName}."
        413 -> "The audio file is too large for ${provider.displayName}."
        else -> null
    }
    val text = buildString {
        // For example, "Name error 429: quota exceeded. Rate limited or out of credit at Name."
        append("${provider.displayName} error $status")
        if (detail.isNotBlank()) append(": ").append(detail)
        if (hint != null) append(". ").append(hint)
    }
    return AiException(text, status)
}

/**
 * Execute a request that returns a JSON object. Throws [AiException] on a
 * non-2xx response.
 */
internal suspend fun OkHttpClient.executeForJson(request: Request, provider: ProviderId): JsonObject {
    val payload = executeForText(request, provider)
    return try {
        AiJson.parseToJsonElement(payload).jsonObject
    } catch (e: Exception) {
        // Only the first 200 characters go into the message to keep it short.
        throw AiException("${provider.displayName} returned an unexpected response: ${payload.take(200)}", cause = e)
    }
}

/**
 * Execute a request that returns raw bytes.
 *
 * Returns the body bytes on success, or throws [AiException] on a non-2xx
 * response.
 */
internal suspend fun OkHttpClient.executeForBytes(request: Request, provider: ProviderId): ByteArray =
    send(request, provider) {}.use {
        val successful = it.isSuccessful
        val body = it.body
        if (!successful) {
            // The error body is read here because use closes the response when the block exits.
            throw httpError(provider, it.code, body?.string().orEmpty())
        }
        body?.bytes() ?: ByteArray(0)
    }

/**
 * Execute a request and return the response body as text. Throws
 * [AiException] on a non-2xx response.
 */
internal suspend fun OkHttpClient.executeForText(request: Request, provider: ProviderId): String =
    send(request, provider) {}.use {
        // The body is read before the status check so an error body is still available for the
        // message.
        val body = it.body?.string().orEmpty()
        if (!it.isSuccessful) {
            throw httpError(provider, it.code, body)
        }
        return@use body
    }

/**
 * Pull a readable message out of a provider error body. Most OpenAI-shaped
 * APIs say `{"error": {"message": "..."}}`; some say `{"error": "..."}`,
 * `{"message": "..."}` or `{"err_msg": "..."}`.
 */
internal fun extractErrorMessage(body: String): String {
    // Non-JSON bodies, such as HTML error pages, are cut to 300 characters.
    val root = runCatching { AiJson.parseToJsonElement(body).jsonObject }.getOrNull()
        ?: return body.take(300)
    val error = root["error"]
    return when {
        error is kotlinx.serialization.json.JsonObject ->
            error["message"]?.jsonPrimitive?.contentOrNull ?: error.toString()
        error != null ->
            runCatching { error.jsonPrimitive.content }.getOrElse { error.toString() }
        root["message"] != null -> root["message"]!!.jsonPrimitive.contentOrNull ?: ""
        root["err_msg"] != null -> root["err_msg"]!!.jsonPrimitive.contentOrNull ?: ""
        else -> return body.take(300)
    }
}

/**
 * Send a request. Retries HTTP 429/502/503/504 (honouring Retry-After) and
 * connect-phase failures on the [NetworkRetry] schedule, each wait capped at
 * [NetworkRetry.maxRetryAfterMs], then gives up by returning the final
 * response or throwing.
 *
 * [attach] runs with each attempt's call so the caller can keep hold of it.
 * Post-connect socket timeouts and other transport errors are not retried.
 */
internal suspend fun OkHttpClient.send(
    request: Request,
    provider: ProviderId,
    attach: (RealCall) -> Unit,
): Response {
    var attempt = 0
    while (true) {
        val backoffMs = try {
            // `newCall` always returns a `RealCall`, the only `Call` implementation.
            val call = newCall(request) as RealCall
            attach(call)
            val response = call.await()
            // The final response is returned unclosed, so the caller must close it. With N
            // scheduled delays there are at most N + 1 attempts, and a retryable status on the
            // last one is returned as is.
            if (response.code !in RETRY_STATUS || attempt >= NetworkRetry.delaysMs.size) {
                return response
            }
            // Retry-After is read only as whole seconds; a date value fails toLongOrNull and falls
            // back to the schedule. The response is closed before waiting so its connection is
            // released.
            val retryAfterMs = response.header("Retry-After")?.toLongOrNull()?.times(1_000)
            (retryAfterMs ?: NetworkRetry.delaysMs[attempt]).also { response.close() }
        } catch (e: IOException) {
            val message = e.message.orEmpty()
            // Retry connect-phase failures only.
            val retryable = e is UnknownHostException ||
                e is ConnectException ||
                e is NoRouteToHostException ||
                (e is SocketTimeoutException && message.contains("connect", ignoreCase = true))
            if (!retryable) throw networkError(provider, request, e)
            if (attempt >= NetworkRetry.delaysMs.size) throw networkError(provider, request, e)
            NetworkRetry.delaysMs[attempt]
        }
        // A server asking for a long wait is still capped, so Retry-After: 120 becomes 120000 ms
        // and is then cut to maxRetryAfterMs.
        delay(backoffMs.coerceAtMost(NetworkRetry.maxRetryAfterMs))
        attempt++
    }
}

/**
 * Turn an [IOException] from the transport into an actionable, single-line
 * message. Never embeds the bearer token; [request] is only used for the host.
 */
internal fun networkError(provider: ProviderId, request: Request, e: IOException): AiException {
    val host = request.url.host
    val name = provider.displayName
    val msg = when {
        e is UnknownHostException ->
            "Couldn't find $host (no internet, or DNS couldn't resolve it). " +
                "Check your connection, VPN or Private DNS setting, then try again."
        e is ConnectException || e is NoRouteToHostException ->
            "Couldn't connect to $name ($host). Check your connection and try again."
        e is SocketTimeoutException && e.message.orEmpty().contains("connect", ignoreCase = true) ->
            "Connecting to $name timed out. Check your connection and try again."
        // This must come after the connect-timeout branch, since SocketTimeoutException is an
        // InterruptedIOException; read timeouts land here.
        e is InterruptedIOException ->
            "$name took too long to answer. Try again, or pick a faster model or a lower thinking effort in Settings."
        else -> {
            // Some IOExceptions carry no message, so the exception class name is shown instead.
            val detail = e.message?.takeIf { it.isNotBlank() } ?: e::class.java.simpleName
            "Could not reach $name: $detail"
        }
    }
    return AiException(msg, cause = e)
}

/** Add each entry of [extra] as a header. */
internal fun Request.Builder.headers(extra: Map<String, String>): Request.Builder = apply {
    // header replaces any value already set under the same name rather than adding a second one.
    extra.forEach { (k, v) -> header(k, v) }
}

/** Attach a bearer auth header unless [apiKey] is blank. */
internal fun Request.Builder.bearer(apiKey: String): Request.Builder = apply {
    if (apiKey.isNotBlank()) header("Authorization", "Bearer $apiKey")
}

/** The error message of a stream event that carries a non-null `error`, else null. */
internal fun streamError(event: JsonObject): String? {
    val error = event["error"]
    if (error == null || error is JsonNull) return null
    // The whole event is passed so extractErrorMessage finds its "error" key.
    val message = extractErrorMessage(event.toString())
    return if (message.isBlank()) "unknown error" else message
}

/**
 * Stream an SSE response, handing each `data:` payload to [onData]; `[DONE]` and empty payloads
 * are skipped. Returns the plain lines read before the first event field: the whole body when a
 * provider answers without streaming.
 */
internal suspend fun OkHttpClient.streamEvents(
    request: Request,
    provider: ProviderId,
    onData: (String) -> Unit,
): String {
    // Plain lines are kept only while no event field was seen.
    var sawEvent = false
    val leftover = StringBuilder()
    streamLines(request, provider) { line ->
        if (line.startsWith("data:")) {
            sawEvent = true
            val payload = line.removePrefix("data:").trim()
            if (payload.isNotEmpty() && payload != "[DONE]") onData(payload)
        } else if (line.startsWith("event:") || line.startsWith(":") || line.startsWith("id:") || line.startsWith("retry:")) {
            sawEvent = true
        } else if (!sawEvent) {
            leftover.append(line).append("\n")
        }
    }
    return leftover.toString()
}

/**
 * Send a request and hand each line of a successful response body to
 * [onLine]. Throws [AiException] on a non-2xx response or a transport error
 * while reading.
 */
internal suspend fun OkHttpClient.streamLines(
    request: Request,
    provider: ProviderId,
    onLine: (String) -> Unit,
) {
    // Each attempt replaces this, so it holds the call whose response is being read.
    val call = Ref.ObjectRef<RealCall?>()
    send(request, provider) { call.element = it }.use { response ->
        val successful = response.isSuccessful
        val body = response.body
        if (!successful) {
            throw httpError(provider, response.code, body?.string().orEmpty())
        }
        // A response with no body ends the stream without calling onLine.
        val source = body?.source() ?: return
        coroutineScope { streamLinesBlock(provider, request, call, source, onLine) }
    }
}

/** Encode a JSON object as a request body. */
internal fun JsonObject.toBody(): RequestBody = toString().toRequestBody(JSON_MEDIA)
