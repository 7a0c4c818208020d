/*
 * Turns an ExportDocument into a new Notion page under a configured parent page, using the Notion
 * HTTP API. The constructor resolves the parent link or id once, and request gives every call the
 * token and API version headers. export maps each block to typed JSON with rich text, creates the
 * page with the title and the first 100 blocks, then appends the rest to the page id Notion
 * returns. Any non-2xx status becomes an ExportException through notionError.
 */
package com.syvilin.core.export

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Exports documents as Notion pages. Blocks are sent at most 100 per request,
 * and text is split into pieces of at most 2,000 characters.
 */
class NotionExporter(
    val http: OkHttpClient,
    val token: String,
    parent: String,
    val baseUrl: String = "https://api.notion.com",
) {
    /**
     * Resolved at construction, so an unusable parent setting throws before any request is made,
     * including for test.
     */
    val parentId: String =
        pageId(parent) ?: throw ExportException(
            "Set the Notion parent page (its link or id) in Settings.",
        )

    /**
     * Checks access by reading the parent page; unlike export, a blank token is not rejected up
     * front here.
     */
    suspend fun test(): ExportResult {
        val req = request("/v1/pages/$parentId").get().build()
        val (code, body) = send(http, req, "Notion")
        if (code !in 200..299) throw ExportException(notionError(body, code))
        return ExportResult("Notion connection works")
    }

    suspend fun export(doc: ExportDocument): ExportResult {
        if (token.isBlank())
            throw ExportException("Add your Notion integration token in Settings.")

        // The when is used as a value with no else, so each Block subtype needs its own case here.
        // A heading uses its level in the type name, so level 2 gives heading_2.
        val children = doc.blocks.map { block ->
            when (block) {
                is Block.Heading -> typed("heading_${block.level}") {
                    put("rich_text", richText(ExportContent.runs(block.text)))
                }
                is Block.Paragraph -> typed("paragraph") {
                    put("rich_text", richText(ExportContent.runs(block.text)))
                }
                is Block.Bullet -> typed("bulleted_list_item") {
                    put("rich_text", richText(ExportContent.runs(block.text)))
                }
                is Block.Todo -> typed("to_do") {
                    put("rich_text", richText(ExportContent.runs(block.text)))
                    put("checked", block.done)
                }
            }
        }

        val body = buildJsonObject {
            putJsonObject("parent") { put("page_id", parentId) }
            putJsonObject("properties") {
                putJsonObject("title") {
                    put("title", buildJsonArray {
                        add(buildJsonObject {
                            put("type", "text")
                            putJsonObject("text") { put("content", doc.title) }
                        })
                    })
                }
            }
            // Only the first 100 blocks go with the page creation; 250 blocks send 100 here, then
            // batches of 100 and 50 below.
            put("children", buildJsonArray { children.take(100).forEach { add(it) } })
        }
        val req = request("/v1/pages")
            .post(body.toString().toRequestBody(JSON)).build()
        val (code, resBody) = send(http, req, "Notion")
        if (code !in 200..299) throw ExportException(notionError(resBody, code))
        val page = parseJson(resBody, "Notion")
        // Blocks after the first 100 are appended to this returned id, not to parentId.
        val pageId = page["id"]?.jsonPrimitive?.contentOrNull
            ?: throw ExportException("Notion did not return the new page")

        // Append the rest in batches of 100
        children.drop(100).chunked(100).forEach { batch ->
            val payload = buildJsonObject {
                put("children", buildJsonArray { batch.forEach { add(it) } })
            }
            val patch = request("/v1/blocks/$pageId/children")
                .patch(payload.toString().toRequestBody(JSON)).build()
            val (pc, pb) = send(http, patch, "Notion")
            if (pc !in 200..299) throw ExportException(notionError(pb, pc))
        }

        // The url may be absent, and then the result carries null.
        return ExportResult("Saved to Notion", page["url"]?.jsonPrimitive?.contentOrNull)
    }

    /**
     * Trailing slashes on baseUrl are dropped so that a base ending in '/' still joins the path,
     * which starts with '/', with a single slash.
     */
    fun request(path: String) = Request.Builder()
        .url(baseUrl.trimEnd('/') + path)
        .header("Authorization", "Bearer $token")
        .header("Notion-Version", "2022-06-28")

    /**
     * 401, 403 and 404 get setup hints; any other code falls back to errorDetail of the response
     * body.
     */
    fun notionError(body: String, code: Int): String = when (code) {
        401 -> "Notion rejected the token. Check the integration token in Settings."
        403, 404 -> "Notion can't see the parent page. Open it in Notion and add " +
            "your integration under ••• → Connections."
        else -> "Notion error $code: ${errorDetail(body)}"
    }

    companion object {
        /** Accepts a page link or a bare 32-character id; returns null if none is found. */
        fun pageId(input: String): String? {
            // Query, fragment and trailing slash are removed so that only the last path segment is
            // searched; a bare id has no slash and is kept whole.
            val cleaned = input.trim().substringBefore('?').substringBefore('#').trimEnd('/')
            val last = cleaned.substringAfterLast('/', cleaned)
            // Dashes are removed and the 32 hex characters must end the segment, so a link whose
            // segment is My-Page followed by the id still matches.
            val match = "[0-9a-fA-F]{32}$".toRegex().find(last.replace("-", ""))
                ?: return null
            val h = match.value
            // The id is re-dashed as 8-4-4-4-12 and lowercased, so dashed, undashed and uppercase
            // inputs give the same id.
            return ("${h.substring(0, 8)}-${h.substring(8, 12)}-" +
                "${h.substring(12, 16)}-${h.substring(16, 20)}-${h.substring(20)}").lowercase()
        }

        fun typed(
            type: String,
            build: JsonObjectBuilder.() -> Unit,
        ): JsonObject = buildJsonObject {
            // The type name is also the key of the block's own content object, as in paragraph
            // holding rich_text.
            put("object", "block"); put("type", type)
            putJsonObject(type, build)
        }

        fun richText(runs: List<Run>): JsonArray = buildJsonArray {
            for (run in runs) {
                // Each run is split into entries of at most 2,000 characters
                run.text.chunked(2000).forEach { chunk ->
                    add(buildJsonObject {
                        put("type", "text")
                        putJsonObject("text") { put("content", chunk) }
                        // Plain runs carry no annotations object, and every chunk of a bold run
                        // carries its own.
                        if (run.bold) putJsonObject("annotations") { put("bold", true) }
                    })
                }
            }
        }
    }
}
