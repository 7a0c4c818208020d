/*
 * Runs the app's MainActivity against a MockWebServer that stands in for the chat provider. It
 * checks that one question from Home gets one streamed answer and that the answer's citation opens
 * the meeting at the cited segment. The dispatcher tells requests apart by whether the body asks
 * for streaming. Other requests get a keyword reply, while streamed ones are recorded in questions
 * and answered in two newline-separated chunks. Two READY meetings, each with one speaker and two
 * segments, are stored and indexed before the activity starts.
 */
package com.syvilin.app.ui.ask

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.testing.await
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Job: ask a question across all meetings from Home, then open the cited source at its segment.
@RunWith(RobolectricTestRunner::class)
class AskAllScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    private val questions = ArrayList<String>()

    @After fun stop() = server.shutdown()

    @Test
    fun questionFromHomeIsAskedOnceAndItsSourceOpensTheMeetingAtTheSegment() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                // Non-streamed requests get their keywords as JSON inside the message content and
                // are not counted as questions.
                if ("\"stream\":true" !in body) return MockResponse().setBody("""{"message":{"content":"{\"keywords\":[\"pricing\"]}"}}""")
                questions += body
                // The answer arrives as two lines that join into one text, with the last line
                // flagged done. The 0:04 in the citation matches the 4,000 ms start of each
                // meeting's second segment.
                return MockResponse().setBody(
                    """{"message":{"content":"The vendor raised "}}""" + "\n" +
                        """{"message":{"content":"pricing [M1 0:04]."},"done":true}""" + "\n",
                )
            }
        }
        val c = ApplicationProvider.getApplicationContext<SyviLinApp>().container
        runBlocking {
            c.settingsStore.update {
                it.copy(onboardingDone = true, chatProvider = ProviderId.OLLAMA, providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())))
            }
            for ((person, line) in listOf("Alice" to "The vendor quoted a new pricing tier.", "Bob" to "We hire two pricing analysts next month.")) {
                val id = c.meetings.create("Sync with $person", MeetingStatus.READY).id
                c.meetings.update(id) {
                    it.copy(
                        speakers = listOf(Speaker("p", person, isPlaceholder = false)),
                        segments = listOf(TranscriptSegment("s0", 0, 4_000, "Hello all.", "p"), TranscriptSegment("s1", 4_000, 9_000, line, "p")),
                    )
                }
            }
            // reconcile brings the search index up to date with both meetings before the question
            // is asked.
            c.searchIndexer.reconcile()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(hasSetTextAction()).performTextInput("What did the vendor say about pricing?")
            compose.onNodeWithText("Ask your meetings").performClick()
            compose.await("the answer") { compose.onAllNodesWithText("The vendor raised pricing [M1 0:04].").fetchSemanticsNodes().isNotEmpty() }
            // Exactly one streamed request was made, so the question was sent only once.
            assertEquals(1, questions.size)
            compose.onNodeWithText("M1").performClick()
            compose.waitForIdle()
            compose.onAllNodesWithText("The vendor quoted a new pricing tier.").onFirst().assertIsDisplayed()
        }
    }
}
