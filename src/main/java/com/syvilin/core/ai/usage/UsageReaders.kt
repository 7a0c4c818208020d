package com.syvilin.core.ai.usage

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Usage of an OpenAI-style reply or stream event: `usage.prompt_tokens`, `completion_tokens` and
 * `prompt_tokens_details.cached_tokens`. Null when the JSON carries no usage.
 */
fun openAi(json: JsonObject): TokenUsage? {
    val usage = json["usage"] as? JsonObject ?: return null
    val input = usage.long("prompt_tokens") ?: return null
    val cached = (usage["prompt_tokens_details"] as? JsonObject)?.long("cached_tokens") ?: 0
    return TokenUsage(input, usage.long("completion_tokens") ?: 0, cached)
}

/** Usage of an Ollama reply (its last object when streaming): `prompt_eval_count` and `eval_count`. */
fun JsonObject.ollama(): TokenUsage? {
    val input = long("prompt_eval_count")
    val output = long("eval_count")
    if (input == null && output == null) return null
    return TokenUsage(input ?: 0, output ?: 0)
}

private fun JsonObject.long(key: String): Long? = runCatching { this[key]?.jsonPrimitive?.longOrNull }.getOrNull()
