/*
 * Runs the chat clients built by createLlmClient against a MockWebServer. Each test queues raw
 * responses, calls complete or stream, and then inspects the recorded requests in order.
 * MeteredLlm wraps a client and adds each reply's token counts to a UsageLedger backed by a
 * temp-file ObjectStore. RedactingLlm swaps personal details for placeholders on the way out and
 * back in the reply. The tests cover the OpenAI, OpenRouter and Ollama formats, the retry without
 * reasoning effort, and the wording of HTTP errors.
 */
package com.syvilin.core.ai.llm

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.RedactingLlm
import com.syvilin.core.ai.RedactionSettings
import com.syvilin.core.ai.usage.MeteredLlm
import com.syvilin.core.ai.usage.TokenUsage
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.store.ObjectStore
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class ChatClientsTest {
    /**
     * Started at construction so that config can read its URL; it is shut down after each test.
     */
    private val server = MockWebServer().apply { start() }
    private val http = OkHttpClient()
    private val ledger = UsageLedger(
        ObjectStore(File.createTempFile("usage", ".json").apply { delete() }, ListSerializer(UsageRecord.serializer()), emptyList()),
    )
    private val request = LlmRequest("Be brief.", listOf(LlmMessage(LlmRole.USER, "Hi")))

    @After fun stop() = server.shutdown()

    private fun config(id: ProviderId, effort: String = "") =
        ProviderConfig(id, "key", server.url("/").toString().trimEnd('/'), "m1", "", false, "", "", effort)

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Test fun openAiCompletionIsMetered() = runBlocking {
        server.enqueue(json("""{"choices":[{"message":{"content":"Hello"}}],"usage":{"prompt_tokens":12,"completion_tokens":3}}"""))
        val reply = MeteredLlm(createLlmClient(config(ProviderId.OPENAI), http), ledger).complete(request)
        assertEquals("Hello", reply)
        val sent = server.takeRequest()
        assertEquals("/chat/completions", sent.path)
        assertEquals("Bearer key", sent.getHeader("Authorization"))
        // The system prompt is sent as a leading message with the system role.
        assertTrue(sent.body.readUtf8().contains("""{"role":"system","content":"Be brief."}"""))
        // prompt_tokens and completion_tokens become one ledger record.
        assertEquals(TokenUsage(12, 3), ledger.records.value.single().usage)
    }

    @Test fun openAiStreamIsMetered() = runBlocking {
        // Server-sent events: two content deltas, a chunk with no choices that carries the usage,
        // then [DONE].
        server.enqueue(json(
            "data: {\"choices\":[{\"delta\":{\"content\":\"Hel\"}}]}\n\n" +
                "data: {\"choices\":[{\"delta\":{\"content\":\"lo\"}}]}\n\n" +
                "data: {\"choices\":[],\"usage\":{\"prompt_tokens\":5,\"completion_tokens\":2}}\n\ndata: [DONE]\n\n",
        ))
        val seen = ArrayList<String>()
        val reply = MeteredLlm(createLlmClient(config(ProviderId.OPENROUTER), http), ledger).stream(request) { seen += it }
        assertEquals("Hello", reply)
        // The callback receives the text accumulated so far, not each delta.
        assertEquals(listOf("Hel", "Hello"), seen)
        // OpenRouter requests carry an X-Title header naming the app.
        assertEquals("SyviLin", server.takeRequest().getHeader("X-Title"))
        assertEquals(TokenUsage(5, 2), ledger.records.value.single().usage)
    }

    @Test fun ollamaCompletionAndStreamAreMetered() = runBlocking {
        // The plain Ollama reply is a single JSON object, with counts in prompt_eval_count and
        // eval_count.
        server.enqueue(json("""{"message":{"content":"One"},"done":true,"prompt_eval_count":7,"eval_count":1}"""))
        server.enqueue(json(
            "{\"message\":{\"content\":\"Tw\"},\"done\":false}\n{\"message\":{\"content\":\"o\"},\"done\":true,\"prompt_eval_count\":8,\"eval_count\":2}\n",
        ))
        val client = MeteredLlm(createLlmClient(config(ProviderId.OLLAMA), http), ledger)
        assertEquals("One", client.complete(request))
        assertEquals("Two", client.stream(request) {})
        // Only the first request is taken; it is the completion, sent to /api/chat.
        assertEquals("/api/chat", server.takeRequest().path)
        assertEquals(listOf(TokenUsage(7, 1), TokenUsage(8, 2)), ledger.records.value.map { it.usage })
    }

    @Test fun rejectedReasoningEffortIsRetriedWithout() = runBlocking {
        // A 400 naming the parameter makes the client send the same request again without it.
        server.enqueue(json("""{"error":{"message":"Unsupported parameter: 'reasoning_effort'"}}""", 400))
        server.enqueue(json("""{"choices":[{"message":{"content":"OK"}}]}"""))
        assertEquals("OK", createLlmClient(config(ProviderId.OPENAI, "high"), http).complete(request))
        assertTrue(server.takeRequest().body.readUtf8().contains("\"reasoning_effort\":\"high\""))
        assertFalse(server.takeRequest().body.readUtf8().contains("reasoning_effort"))
    }

    @Test fun httpErrorCarriesProviderMessageAndHint() = runBlocking {
        server.enqueue(json("""{"error":{"message":"Invalid key"}}""", 401))
        try {
            createLlmClient(config(ProviderId.OPENAI), http).complete(request)
            fail()
        } catch (e: AiException) {
            // The message joins the provider's name, the status, the provider's own message and a
            // hint on where to fix it.
            assertEquals("OpenAI error 401: Invalid key. Check the API key for OpenAI in Settings.", e.message)
            assertEquals(401, e.statusCode)
        }
    }

    @Test fun redactedDetailsAreRestoredInTheReply() = runBlocking {
        // The mock replies with the placeholder; the client must map it back to the original
        // address.
        server.enqueue(json("""{"choices":[{"message":{"content":"Mail [EMAIL_1] today."}}]}"""))
        val client = RedactingLlm(createLlmClient(config(ProviderId.OPENAI), http), RedactionSettings(enabled = true))
        val reply = client.complete(LlmRequest("", listOf(LlmMessage(LlmRole.USER, "Who is ann@example.com?"))))
        assertEquals("Mail ann@example.com today.", reply)
        val sent = server.takeRequest().body.readUtf8()
        // The outgoing body carries the placeholder and never the address.
        assertTrue(sent.contains("[EMAIL_1]") && !sent.contains("ann@example.com"))
    }
}
