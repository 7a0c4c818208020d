package com.syvilin.core.ai

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/**
 * The JSON object in a model's reply: the text from its first `{` to its last `}`, so Markdown
 * fences or a sentence around the object do not matter. Throws [AiException] when there is none.
 */
fun parseObject(reply: String): JsonObject {
    val start = reply.indexOf('{')
    val end = reply.lastIndexOf('}')
    if (start < 0 || end < start) throw AiException("The AI reply held no JSON: ${reply.take(200)}")
    return try {
        AiJson.parseToJsonElement(reply.substring(start, end + 1)).jsonObject
    } catch (e: Exception) {
        throw AiException("The AI reply was not valid JSON: ${reply.take(200)}", cause = e)
    }
}

/**
 * The strings of the first of [keys] present as an array; trimmed, with blank and non-text
 * entries dropped.
 */
fun JsonObject.strings(vararg keys: String): List<String> =
    (keys.firstNotNullOfOrNull { this[it] as? JsonArray }).orEmpty()
        .mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty) }
