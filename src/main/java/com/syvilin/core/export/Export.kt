package com.syvilin.core.export

import com.syvilin.core.ai.extractErrorMessage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request

/** An export failure whose [message] is shown to the user as is. */
class ExportException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** What an export or connection test did, and the new item's [link] when there is one. */
data class ExportResult(val message: String, val link: String? = null)

val JSON = "application/json; charset=utf-8".toMediaType()

val ExportJson = Json { ignoreUnknownKeys = true }

/**
 * Runs [request] and returns the status code and body text; a transport failure becomes an
 * [ExportException] naming [service].
 */
suspend fun send(http: OkHttpClient, request: Request, service: String): Pair<Int, String> =
    withContext(Dispatchers.IO) {
        try {
            http.newCall(request).execute().use { it.code to it.body?.string().orEmpty() }
        } catch (e: IOException) {
            throw ExportException("Could not reach $service: ${e.message ?: e.javaClass.simpleName}", e)
        }
    }

@JvmName("sendOn")
suspend fun OkHttpClient.send(request: Request, service: String): Pair<Int, String> = send(this, request, service)

/** The readable part of an error body. */
fun errorDetail(body: String): String = extractErrorMessage(body)

fun parseJson(body: String, service: String): JsonObject =
    runCatching { ExportJson.parseToJsonElement(body).jsonObject }
        .getOrElse { throw ExportException("$service returned an unexpected response: ${body.take(200)}", it) }
