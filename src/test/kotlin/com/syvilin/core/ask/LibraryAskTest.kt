/*
 * Builds a two-meeting library on disk, indexes it and runs LibraryAsk against a MockWebServer
 * that plays the chat model. It checks that the streamed answer, its parsed citation and the saved
 * history agree, and that a person scope limits which meetings reach the prompt. library() must
 * run before any check on prompts, because it installs the dispatcher that fills that list. The
 * keyword request and the answer request are told apart only by whether the body contains
 * "stream":true.
 */
package com.syvilin.core.ask

import android.app.Application
import com.syvilin.app.data.AndroidSqlDb
import com.syvilin.app.data.SecretStore
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ChatHistory
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.search.SearchIndexer
import com.syvilin.core.search.TranscriptIndex
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.store.ObjectStore
import com.syvilin.core.util.Clock
import java.io.File
import javax.crypto.KeyGenerator
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A question across all meetings, answered by the chat model from cited excerpts.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryAskTest {
    /**
     * A fresh folder per test keeps search.db, usage.json and ask-all.json from carrying over
     * between tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val server = MockWebServer()
    /**
     * Holds only the bodies of streaming requests, in arrival order. Both tests call single() on
     * it, so a second streaming call would fail them.
     */
    private val prompts = ArrayList<String>()

    @After fun stop() = server.shutdown()

    /** Two meetings, Alice's about pricing and Bob's about hiring, indexed and ready to ask. */
    private fun library(): LibraryAsk = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                // Any request that does not stream gets a fixed keyword list and is not recorded,
                // so the keyword step never shows up in prompts.
                if ("\"stream\":true" !in body) return MockResponse().setBody("""{"message":{"content":"{\"keywords\":[\"price\"]}"}}""")
                prompts += body
                // Two newline-separated JSON objects, the last marked done. The answer therefore
                // arrives as two pieces, and their joined text is the full expected answer.
                return MockResponse().setBody(
                    """{"message":{"content":"The vendor raised "}}""" + "\n" +
                        """{"message":{"content":"pricing [M1 0:04]."},"done":true}""" + "\n",
                )
            }
        }
        val dir = tmp.root
        val repo = MeetingRepository(MeetingStore(File(dir, "meetings"), File(dir, "transcripts"), Clock.System), File(dir, "audio"), Clock.System)
        // Each meeting gets one named speaker, a greeting as segment s0 and its content line as s1
        // at 4,000–9,000 ms. A citation at 0:04 can therefore only point at s1.
        for ((person, line) in listOf("Alice" to "The vendor quoted a new pricing tier.", "Bob" to "We hire two pricing analysts next month.")) {
            val id = repo.create("Sync with $person", MeetingStatus.READY).id
            repo.update(id) {
                it.copy(
                    speakers = listOf(Speaker("p", person, isPlaceholder = false)),
                    segments = listOf(TranscriptSegment("s0", 0, 4_000, "Hello all.", "p"), TranscriptSegment("s1", 4_000, 9_000, line, "p")),
                )
            }
        }
        val index = TranscriptIndex(AndroidSqlDb(File(dir, "search.db"))) { null }
        // reconcile fills the index from the repository before LibraryAsk is built. It runs in
        // this runBlocking scope.
        SearchIndexer(repo, index, this) {}.reconcile()
        // The chat provider is the OLLAMA entry, whose base URL is the mock server.
        val settings = AppSettings(chatProvider = ProviderId.OLLAMA, providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())))
        // A newly generated AES key backs the secret store for this run only.
        val secrets = SecretStore(RuntimeEnvironment.getApplication()) { KeyGenerator.getInstance("AES").generateKey() }
        val usage = UsageLedger(ObjectStore(File(dir, "usage.json"), ListSerializer(com.syvilin.core.ai.usage.UsageRecord.serializer()), emptyList()))
        // The speech-client lambda throws, so any speech call made from these tests fails loudly
        // instead of being skipped.
        val ai = LlmClient({ settings }, secrets, OkHttpClient(), { error("no speech") }, usage)
        LibraryAsk(repo, ChatHistory(askAll()), ai, { settings }, { index })
    }

    /**
     * Opens a new store over the same file on each call. Reading it after ask therefore goes
     * through a separate instance from the one ChatHistory wrote with.
     */
    private fun askAll() = ObjectStore(File(tmp.root, "ask-all.json"), ListSerializer(AskMessage.serializer()), emptyList())

    @Test
    fun answerStreamsCitesItsMeetingsAndIsKept() = runBlocking {
        val ask = library()
        val partials = ArrayList<String>()
        val answer = ask.ask("What did the vendor say about pricing?", AskScope(), partials::add)
        // The two streamed pieces joined: "The vendor raised " plus "pricing [M1 0:04].".
        assertEquals("The vendor raised pricing [M1 0:04].", answer.content)
        assertTrue(partials.size >= 2)
        // The [M1 0:04] tag resolves to label M1 and, since 0:04 is 4,000 ms, to segment s1 rather
        // than the greeting s0.
        val source = answer.sources.single()
        assertEquals("M1", source.label)
        assertEquals("s1", source.segmentId)
        // The one answer prompt labels its excerpts with the same [M1] tag that the answer cites.
        assertTrue(prompts.single().contains("[M1]"))
        // The history file keeps the question and then the answer, in that order.
        assertEquals(listOf("What did the vendor say about pricing?", answer.content), askAll().get().map { it.content })
    }

    @Test
    fun personScopeLeavesOutMeetingsWithoutThem() = runBlocking {
        // The scope's person is lower-case, yet it must match the capitalised speaker name.
        library().ask("Anything on pricing?", AskScope(person = "alice")) {}
        assertTrue(prompts.single().contains("Sync with Alice"))
        assertFalse(prompts.single().contains("Sync with Bob"))
    }
}
