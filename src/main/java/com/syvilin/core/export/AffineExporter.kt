/*
 * Saves a document to an AFFiNE workspace by posting JSON-RPC requests to the workspace's MCP
 * endpoint. Both `test` and `export` go through `call`. `call` checks the settings, sends the
 * request, turns HTTP statuses and JSON-RPC errors into `ExportException` or `WriteUnsupported`,
 * and returns the `result` object. `test` looks for `create_document` in the tool list, and
 * `export` invokes that tool and builds a link from the returned docId.
 */
package com.syvilin.core.export

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Saves to AFFiNE through MCP JSON-RPC over HTTP POST to
 * `{server}/api/workspaces/{workspaceId}/mcp` with `Authorization: Bearer {token}`,
 * calling the `create_document` tool.
 */
class AffineExporter(
    private val http: OkHttpClient,
    serverUrl: String,
    private val workspaceId: String,
    private val token: String,
) {
    private val server = serverUrl.trim().trimEnd('/').ifBlank { "https://app.affine.pro" }

    /**
     * Throws before any request is built, so missing settings never reach the network.
     */
    private fun check() {
        if (workspaceId.isBlank()) throw ExportException("Set your AFFiNE workspace id in Settings.")
        if (token.isBlank()) throw ExportException("Add an AFFiNE MCP token in Settings (workspace settings → Integrations → MCP).")
    }

    private suspend fun call(method: String, params: JsonObject): JsonObject {
        check()
        val requestBody = buildJsonObject {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", method)
            put("params", params)
        }
        val request = Request.Builder()
            .url("$server/api/workspaces/$workspaceId/mcp")
            .header("Authorization", "Bearer $token")
            .header("Accept", "application/json")
            .post(requestBody.toString().toRequestBody(JSON))
            .build()
        val (code, body) = http.send(request, "AFFiNE")
        if (code == 401 || code == 403) {
            throw ExportException("AFFiNE rejected the MCP token or workspace id.")
        }
        if (code == 404) {
            // A 404 means there is no MCP route at all. It raises `WriteUnsupported` rather than a
            // generic error, so callers can tell this case apart.
            throw WriteUnsupported("This AFFiNE server has no MCP endpoint. $UNSUPPORTED")
        }
        if (code !in 200..299) {
            throw ExportException("AFFiNE error $code: ${errorDetail(body)}")
        }
        // A 2xx response can still carry a JSON-RPC `error` object. An unknown tool is reported as
        // `WriteUnsupported`, and any other error message as `ExportException`.
        val json = parseJson(body, "AFFiNE")
        (json["error"] as? JsonObject)?.let { error ->
            val message = error["message"]?.jsonPrimitive?.contentOrNull.orEmpty()
            if (message.contains("Tool not found")) throw WriteUnsupported(UNSUPPORTED)
            throw ExportException("AFFiNE: $message")
        }
        // A missing `result` becomes an empty object, so callers read absent keys instead of
        // handling null.
        return (json["result"] as? JsonObject) ?: JsonObject(emptyMap())
    }

    suspend fun test(): ExportResult {
        val result = call("tools/list", JsonObject(emptyMap()))
        // Entries without a string `name` are dropped. A missing `tools` array yields an empty
        // list, so the check below throws `WriteUnsupported`.
        val tools = result["tools"]?.jsonArray.orEmpty()
            .mapNotNull { (it as? JsonObject)?.get("name")?.jsonPrimitive?.contentOrNull }
        if ("create_document" !in tools) throw WriteUnsupported(UNSUPPORTED)
        return ExportResult("AFFiNE connection works")
    }

    suspend fun export(document: ExportDocument): ExportResult {
        check()
        val params = buildJsonObject {
            put("name", "create_document")
            put("arguments", buildJsonObject {
                put("title", document.title)
                put("content", document.markdown)
            })
        }
        val result = call("tools/call", params)
        // The tool returns { content: [{ type: "text", text: <JSON string with docId> }] }
        val text = result["content"]?.jsonArray?.firstOrNull()?.jsonObject
            ?.get("text")?.jsonPrimitive?.contentOrNull.orEmpty()
        // A boolean `true` has `contentOrNull` equal to "true". When the tool reports failure, its
        // own text becomes the error message.
        if (result["isError"]?.jsonPrimitive?.contentOrNull == "true") {
            throw ExportException("AFFiNE: $text")
        }
        // The text is itself JSON. If it fails to parse or lacks `docId`, the result carries no
        // link; a docId `abc` gives `{server}/workspace/{workspaceId}/abc`.
        val docId = runCatching { ExportJson.parseToJsonElement(text).jsonObject["docId"]?.jsonPrimitive?.contentOrNull }
            .getOrNull()
        return ExportResult("Saved to AFFiNE", docId?.let { "$server/workspace/$workspaceId/$it" })
    }

    class WriteUnsupported(message: String) : Exception(message)

    companion object {
        private const val UNSUPPORTED =
            "This AFFiNE server doesn't allow creating docs through its API yet (it needs a read-write MCP token on a server with document writing). " +
                "The notes were copied so you can paste them into a new AFFiNE doc instead."
    }
}
