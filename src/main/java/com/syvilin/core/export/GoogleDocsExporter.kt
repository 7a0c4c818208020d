/*
 * Renders an ExportDocument as a standalone UTF-8 HTML page and uploads it to Google Drive as one
 * multipart request. The request pairs JSON metadata with that HTML and is sent with the caller's
 * bearer token. A 401 response or any other non-2xx status becomes an ExportException. On success,
 * the result carries a viewable link taken from the response, or one built from the returned file
 * id.
 */
package com.syvilin.core.export

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID

/**
 * Google Docs: uploads an HTML file to the Drive API as a multipart upload,
 * converted to a Google Doc through the requested mimeType.
 */
class GoogleDocsExporter(val http: OkHttpClient, val uploadUrl: String = "https://www.googleapis.com/upload/drive/v3/files") {

    suspend fun export(accessToken: String, document: ExportDocument): ExportResult {
        val metadata = buildJsonObject {
            put("name", document.title)
            put("mimeType", "application/vnd.google-apps.document")
        }

        // A random UUID boundary is very unlikely to appear inside the metadata or HTML parts it
        // separates.
        val boundary = UUID.randomUUID().toString()

        val html = buildString {
            append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
            // The escaped title is used twice, once for the page title and once as the visible top
            // heading.
            append(ExportContent.escapeHtml(document.title))
            append("</title></head><body><h1>")
            append(ExportContent.escapeHtml(document.title))
            append("</h1>")
            // Consecutive bullet and todo blocks share one <ul>.
            var inList = false
            for (block in document.blocks) {
                val isListItem = block is Block.Bullet || block is Block.Todo
                if (isListItem && !inList) append("<ul>")
                if (!isListItem && inList) append("</ul>")
                when (block) {
                    is Block.Heading -> {
                        // Heading levels shift down one step, so level 1 becomes <h2> and <h1>
                        // stays reserved for the document title.
                        append("<h${block.level + 1}>")
                        append(ExportContent.htmlRuns(block.text))
                        append("</h${block.level + 1}>")
                    }
                    is Block.Paragraph -> {
                        append("<p>")
                        append(ExportContent.htmlRuns(block.text))
                        append("</p>")
                    }
                    is Block.Bullet -> {
                        append("<li>")
                        append(ExportContent.htmlRuns(block.text))
                        append("</li>")
                    }
                    is Block.Todo -> {
                        append("<li>")
                        // The checked or empty ballot-box character carries the done state,
                        // because a plain <li> has no checkbox.
                        append(if (block.done) "\u2611 " else "\u2610 ")
                        append(ExportContent.htmlRuns(block.text))
                        append("</li>")
                    }
                }
                inList = isListItem
            }
            // This closes a list that runs to the last block, since no later non-list block would
            // close it.
            if (inList) append("</ul>")
            append("</body></html>")
        }

        // Drive expects the metadata part before the media part, so the order of these addPart
        // calls matters.
        val body = MultipartBody.Builder(boundary).setType("multipart/related".toMediaType())
            .addPart(metadata.toString().toRequestBody(JSON))
            .addPart(html.toRequestBody("text/html; charset=utf-8".toMediaType()))
            .build()

        val request = Request.Builder()
            .url("$uploadUrl?uploadType=multipart&fields=id,webViewLink")
            .header("Authorization", "Bearer $accessToken")
            .post(body)
            .build()

        val (code, text) = http.send(request, "Google Drive")
        when {
            // The 401 case must be checked before the general range, because 401 also falls
            // outside 200..299.
            code == 401 -> throw ExportException("Google sign-in expired. Try again.", null)
            code !in 200..299 -> throw ExportException("Google Drive error $code: ${errorDetail(text)}", null)
        }
        val json = parseJson(text, "Google Drive")
        val fileId = json["id"]?.jsonPrimitive?.contentOrNull
        val webViewLink = json["webViewLink"]?.jsonPrimitive?.contentOrNull
            // Fall back to the Docs edit URL built from the file id when Drive omits webViewLink.
            ?: fileId?.let { "https://docs.google.com/document/d/$it/edit" }

        return ExportResult("Saved to Google Docs", webViewLink)
    }

    companion object
}
