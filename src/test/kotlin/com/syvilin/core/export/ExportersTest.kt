/*
 * Tests three document exporters against servers that play their remote ends. NotionExporter and
 * GoogleDocsExporter run against queued MockWebServer replies, and AffineExporter against a Python
 * server process. Each test spends a success reply first and then the error replies, so its calls
 * must run in the queued order. failure() runs a suspending call and returns the ExportException
 * message, which is the text users see.
 */
package com.syvilin.core.export

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExportersTest {
    private val server = MockWebServer()
    private val http = OkHttpClient()
    private val doc = ExportDocument("Weekly sync", "## Summary\nWe **agreed** on <dates>.\n\n## Action items\n- [x] Book room\n- Send notes")

    @After fun stop() = server.shutdown()

    /**
     * Assumes the call throws an ExportException; a call that succeeds or throws another type
     * fails the test with a cast error.
     */
    private fun failure(block: suspend () -> Unit): String =
        runCatching { runBlocking { block() } }.exceptionOrNull().let { (it as ExportException).message!! }

    @Test fun notionCreatesThePageInBatchesAndReportsErrors() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"id":"page-1","url":"https://notion.so/page-1"}"""))
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"object":"error","message":"body failed validation"}"""))
        // 150 list lines make 150 blocks. The create request carries the first 100, and one PATCH
        // appends the other 50.
        val big = ExportDocument("Long", (1..150).joinToString("\n") { "- item $it" })
        // The parent page id is taken from the 32 hex characters at the end of the page URL, which
        // are given in mixed case.
        val notion = NotionExporter(http, "secret", "https://www.notion.so/Team-0123456789abcdef0123456789ABCDEF", server.url("/").toString())

        val result = notion.export(big)

        assertEquals("https://notion.so/page-1", result.link)
        val create = server.takeRequest()
        assertEquals("POST /v1/pages", "${create.method} ${create.path}")
        assertEquals("Bearer secret", create.getHeader("Authorization"))
        assertEquals("2022-06-28", create.getHeader("Notion-Version"))
        val body = ExportJson.parseToJsonElement(create.body.readUtf8()).jsonObject
        // Those characters come back lower-cased and dashed in 8-4-4-4-12 groups.
        assertEquals("01234567-89ab-cdef-0123-456789abcdef", body["parent"]!!.jsonObject["page_id"]!!.jsonPrimitive.content)
        assertEquals(100, body["children"]!!.jsonArray.size)
        val append = server.takeRequest()
        assertEquals("PATCH /v1/blocks/page-1/children", "${append.method} ${append.path}")
        assertEquals(50, ExportJson.parseToJsonElement(append.body.readUtf8()).jsonObject["children"]!!.jsonArray.size)
        // The third queued reply, a 400, surfaces the service's own message after the status code.
        assertEquals("Notion error 400: body failed validation", failure { notion.export(doc) })
    }

    @Test fun googleDocsUploadsHtmlAndReportsErrors() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"id":"f1"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"error":{"code":500,"message":"backend down"}}"""))
        val drive = GoogleDocsExporter(http, server.url("/upload/drive/v3/files").toString())

        // The upload reply holds only an id, and the returned link is expected to embed it.
        assertEquals("https://docs.google.com/document/d/f1/edit", drive.export("tok", doc).link)

        val upload = server.takeRequest()
        // The exporter adds the multipart upload type and asks only for the id and webViewLink
        // fields.
        assertEquals("/upload/drive/v3/files?uploadType=multipart&fields=id,webViewLink", upload.path)
        assertEquals("Bearer tok", upload.getHeader("Authorization"))
        assertTrue(upload.getHeader("Content-Type")!!.startsWith("multipart/related"))
        val parts = upload.body.readUtf8()
        assertTrue(parts.contains(""""mimeType":"application/vnd.google-apps.document""""))
        // The Markdown is converted to HTML: ## becomes h2, bold becomes b, and angle brackets are
        // escaped.
        assertTrue(parts.contains("<h2>Summary</h2><p>We <b>agreed</b> on &lt;dates&gt;.</p>"))
        // A ticked item becomes a ☑ list entry, while an unticked item keeps its plain text.
        assertTrue(parts.contains("<ul><li>\u2611 Book room</li><li>Send notes</li></ul>"))
        // A 401 maps to a sign-in message, while a 500 passes the body's error message through
        // after the status code.
        assertEquals("Google sign-in expired. Try again.", failure { drive.export("tok", doc) })
        assertEquals("Google Drive error 500: backend down", failure { drive.export("tok", doc) })
    }

    /** Runs against the AFFiNE stand-in in stubs/affine-mcp. */
    @Test fun affineStoresTheDocumentOnItsServer() = runBlocking {
        // Port 0 lets the server pick a free port. Its first output line carries the base URL that
        // is read below.
        val stub = ProcessBuilder("python3", File("../stubs/affine-mcp/affine_mcp.py").path, "--port", "0", "--token", "mcp-token")
            .redirectErrorStream(true).start()
        try {
            // readLine blocks until the process prints its first line. Error output is merged in,
            // so a startup error would land here and fail the regex.
            val base = Regex("http://\\S+").find(stub.inputStream.bufferedReader().readLine())!!.value
            val affine = AffineExporter(http, "$base/", "ws1", "mcp-token")

            assertEquals("AFFiNE connection works", affine.test().message)
            val link = affine.export(doc).link!!
            assertTrue(link.startsWith("$base/workspace/ws1/"))
            // Fetching the returned link shows that the Markdown was stored as sent.
            val stored = http.newCall(Request.Builder().url(link).build()).execute().use { it.body!!.string() }
            assertTrue(stored.contains("## Summary") && stored.contains("- [x] Book room"))
            // A wrong token gives the message naming both the token and the workspace id.
            assertEquals("AFFiNE rejected the MCP token or workspace id.", failure { AffineExporter(http, base, "ws1", "wrong").export(doc) })
        } finally {
            // The process is destroyed even when an assertion fails, then given up to five seconds
            // to exit.
            stub.destroy()
            stub.waitFor(5, TimeUnit.SECONDS)
        }
    }
}
