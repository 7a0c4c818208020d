/*
 * Robolectric UI tests for the meeting screen. Each test stores settings and a meeting, launches
 * MainActivity and posts an OpenMeeting request. It may then tap a tab, drive Compose semantics,
 * and check both the screen and the meeting read back from the store. A MockWebServer serves the
 * Ollama chat replies. Every test enqueues replies before the tap that sends a request, because
 * the server answers in enqueue order. Polling helpers, not plain waitForIdle, bridge the gap
 * between a tap and work the app finishes on other threads.
 */
package com.syvilin.app.ui.meeting

import android.content.Intent
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.LaunchRequest
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.FollowUpQuestion
import com.syvilin.core.model.GapAnalysis
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.testing.TestKeystore
import com.syvilin.testing.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

// Review a processed meeting, ask it, name its speakers, save it as a note.
@RunWith(RobolectricTestRunner::class)
class MeetingScreenTest {
    // Effects run on the main thread as on a device, so the screen's coroutines navigate from there.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    /**
     * A JUnit rule that runs for every test next to the compose rule. These tests call none of its
     * members.
     */
    @get:Rule
    val keystore = TestKeystore()

    private val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
    /**
     * Shut down after each test by stop. Its base URL becomes the Ollama base URL in open, and the
     * AFFiNE server in the export test.
     */
    private val server = MockWebServer()

    /**
     * Speaker 1 owns two of the three 4 s segments (a and c), so renaming it must relabel two
     * lines. It is READY with insights, so the summary tab has text without any AI call.
     */
    private val meeting = Meeting(
        "m1", "Pricing sync", createdAt = System.currentTimeMillis(), status = MeetingStatus.READY,
        speakers = listOf(Speaker("s1", "Speaker 1"), Speaker("s2", "Speaker 2", colorIndex = 1)),
        segments = listOf(
            TranscriptSegment("a", 0, 4_000, "We raise prices in May.", "s1"),
            TranscriptSegment("b", 4_000, 8_000, "Then the price sheet goes out.", "s2"),
            TranscriptSegment("c", 8_000, 12_000, "Marketing gets it first.", "s1"),
        ),
        insights = MeetingInsights(summary = "Prices go up in May.", keyPoints = listOf("Marketing sees the sheet first")),
    )

    @After fun stop() = server.shutdown()

    /**
     * Writes settings that skip onboarding and route chat to OLLAMA at the mock server, and stores
     * [stored] before the activity starts. The launch request always uses the fixture's id, so any
     * [stored] copy must keep id m1. use closes the scenario once [body] returns.
     */
    private fun open(tab: String? = null, stored: Meeting = meeting, body: () -> Unit) {
        runBlocking {
            app.container.settingsStore.update {
                it.copy(onboardingDone = true, chatProvider = ProviderId.OLLAMA,
                    providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())))
            }
            app.container.meetings.store.put(stored)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Posted after launch, so the running activity handles the request and opens the
            // meeting.
            app.container.launches.post(LaunchRequest.OpenMeeting(meeting.id))
            compose.waitForIdle()
            // Takes the first match because a tab label such as Transcript can also appear
            // elsewhere on the screen.
            tab?.let { compose.onAllNodesWithText(it).onFirst().performClick() }
            compose.waitForIdle()
            body()
        }
    }

    /** Waits for the app's work to meet [check]; waitUntil alone does not run the main looper. */
    private fun await(check: () -> Boolean) {
        // Checks up to 100 times, 50 ms apart (about 5 s), idling Compose between tries so posted
        // main-thread work runs. The last assertTrue reports the final result if the condition
        // never held.
        repeat(100) { if (check()) return; Thread.sleep(50); compose.waitForIdle() }
        assertTrue(check())
    }

    /**
     * Reads the meeting back by the fixture id. !! fails the test at once if it is gone.
     */
    private fun saved() = app.container.meetings.get(meeting.id)!!

    /**
     * Takes the current value of the notes flow, so it may be empty until the save lands.
     */
    private fun notes() = runBlocking { app.container.notes.parts.first() }

    @Test fun summaryAndTranscriptTabsShowTheMeeting() = open {
        compose.onNodeWithText("Prices go up in May.").assertExists()
        compose.onNodeWithText("Marketing sees the sheet first").assertExists()
        compose.onAllNodesWithText("Transcript").onFirst().performClick()
        compose.onNodeWithText("We raise prices in May.").assertExists()
        compose.onNodeWithText("Then the price sheet goes out.").assertExists()
    }

    @Test fun askShowsTheStreamedAnswerAndKeepsIt() = open("Ask AI") {
        // Two stream chunks, the first with done false and the last with done true. The screen
        // must join them into one answer.
        server.enqueue(MockResponse().setBody(
            """{"message":{"content":"Prices rise "},"done":false}""" + "\n" +
                """{"message":{"content":"in May [00:00]."},"done":true}""" + "\n",
        ))
        compose.onNode(hasSetTextAction()).performTextInput("When do prices rise?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.await("the answer") { compose.onAllNodesWithText("Prices rise in May [00:00].", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("When do prices rise?").assertExists()
        // takeRequest returns the first recorded request, which is this chat call, and its body
        // must carry the question.
        assertTrue(server.takeRequest().body.readUtf8().contains("When do prices rise?"))
        // The chat is written to the store after streaming ends, so this polls until both turns
        // exist.
        await { saved().chat.size == 2 }
        assertEquals(listOf(ChatRole.USER, ChatRole.ASSISTANT), saved().chat.map { it.role })
        assertEquals("Prices rise in May [00:00].", saved().chat.last().content)
    }

    @Test fun renamingASpeakerRelabelsEveryLine() = open("Transcript") {
        compose.onAllNodesWithText("Speaker 1").onLast().performClick() // a line's badge; the first is the filter chip
        compose.onNode(hasSetTextAction()).performTextReplacement("Priya")
        compose.onNodeWithText("Save").performClick()
        compose.await("the new name") { compose.onAllNodesWithText("Priya").fetchSemanticsNodes().size == 3 } // chip and two lines
        compose.onAllNodesWithText("Speaker 1").assertCountEquals(0)
        // Only s1 changes name; the order of the speaker list is kept.
        assertEquals(listOf("Priya", "Speaker 2"), saved().speakers.map { it.name })
    }

    /**
     * Gives s1 a suggested name, so the rename dialog offers a suggestion to dismiss.
     */
    @Test fun dismissingANameSuggestionClearsIt() = open("Transcript", meeting.copy(speakers = listOf(meeting.speakers[0].copy(suggestedName = "Priya"), meeting.speakers[1]))) {
        compose.onAllNodesWithText("Speaker 1").onLast().performClick()
        compose.onNodeWithContentDescription("Dismiss suggestion").performClick()
        compose.await("the suggestion cleared") { saved().speakers[0].suggestedName == null }
    }

    /**
     * The renamed title must survive a second summary run whose reply carries its own title,
     * Prices in May.
     */
    @Test fun aRenamedMeetingKeepsItsTitleWhenTheSummaryIsWrittenAgain() = open {
        compose.onNodeWithContentDescription("More tools").performClick()
        compose.onNodeWithText("Rename").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction()).performTextReplacement("Price review")
        compose.onNodeWithText("Save").performClick()
        await { saved().title == "Price review" }
        // Queued before Write the summary again is tapped, so that call gets this reply.
        reply("""{"title":"Prices in May","summary":"Prices rise."}""")
        compose.onNodeWithContentDescription("More tools").performClick()
        compose.onNodeWithText("Write the summary again").performSemanticsAction(SemanticsActions.OnClick)
        compose.await("the summary written again") { saved().insights?.summary == "Prices rise." }
        assertEquals("Price review", saved().title)
    }

    @Test fun saveAsNoteCreatesANoteWithTheMeetingsNotes() = open {
        compose.onNodeWithContentDescription("More tools").performClick()
        // The sheet opens half way on the small test screen: tap through its semantics.
        compose.onNodeWithText("Save as note").performSemanticsAction(SemanticsActions.OnClick)
        // The note appears in the notes flow after an async write, hence the poll.
        await { notes().isNotEmpty() }
        val note = notes().single()
        assertEquals("Pricing sync", note.title)
        // The note holds both the summary and transcript text.
        assertTrue(note.content.contains("Prices go up in May."))
        assertTrue(note.content.contains("Then the price sheet goes out."))
    }

    @Test fun readingAloudWithNoSpeechEngineSaysWhyAndTheAppKeepsRunning() = open {
        compose.onNodeWithContentDescription("Listen").performClick()
        compose.onNodeWithText("Read the summary aloud").performClick()
        compose.await("the engine's message") {
            // Fires onInit with ERROR on the newest TextToSpeech instance on each poll, as if no
            // engine came up. The null-safe call covers polls made before the screen has created
            // one.
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.ERROR) }
            compose.onAllNodesWithText("No text-to-speech engine is installed", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        // The Listen button is still there, so the screen was not torn down by the failed engine.
        compose.onNodeWithContentDescription("Listen").assertExists()
    }

    @Test fun anAffineExportOffersToOpenTheNewDoc() {
        runBlocking {
            // The token and the export settings are written before open launches the activity, so
            // the export reads them.
            app.container.secrets.write("export.affine.token", "mcp-token")
            app.container.settingsStore.update { it.copy(export = it.export.copy(affineServer = server.url("/").toString(), affineWorkspaceId = "ws1")) }
        }
        // A JSON-RPC result whose text content is itself JSON carrying docId d1, the id the Open
        // link is built from.
        server.enqueue(MockResponse().setBody("""{"jsonrpc":"2.0","id":1,"result":{"content":[{"type":"text","text":"{\"docId\":\"d1\"}"}]}}"""))
        open {
            compose.onNodeWithContentDescription("Share or export").performClick()
            compose.onNodeWithText("AFFiNE").performSemanticsAction(SemanticsActions.OnClick)
            compose.await("the export's message") { compose.onAllNodesWithText("Saved to AFFiNE").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Open").performClick()
            // Starting the view intent goes through the main looper, so this polls for it.
            compose.await("the doc opened") { shadowOf(app).peekNextStartedActivity() != null }
            val view = shadowOf(app).nextStartedActivity
            // Open must start ACTION_VIEW on server/workspace/ws1/d1, built from the export
            // server, the workspace id and the returned docId.
            assertEquals(Intent.ACTION_VIEW to server.url("/workspace/ws1/d1").toString(), view.action to view.dataString)
        }
    }

    /**
     * The AI answer is itself JSON, so JsonPrimitive turns [json] into an escaped string inside
     * one done:true message. For example, {"summary":"X"} becomes "content":"{\"summary\":\"X\"}".
     */
    private fun reply(json: String) = server.enqueue(MockResponse().setBody(
        """{"message":{"content":${JsonPrimitive(json)}},"done":true}""",
    ))

    @Test fun choosingAFormatWritesTheNotesAgainWithIt() = open {
        reply("""{"summary":"The launch went well."}""")
        compose.onNodeWithText("Format: General (auto)").performClick()
        compose.onNodeWithText("Retrospective").performClick()
        compose.await("the notes written again") { saved().insights?.summary == "The launch went well." }
        // The chosen type is stored on the meeting and on the new insights.
        assertEquals(MeetingType.RETRO, saved().type)
        assertEquals(MeetingType.RETRO, saved().insights?.type)
        // The prompt must include the focus text of the RETRO type.
        assertTrue(server.takeRequest().body.readUtf8().contains(MeetingType.RETRO.focus))
        compose.await("the new summary shown") { compose.onAllNodesWithText("The launch went well.").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun theAgendaIsStoredAndTheNotesSayWhatWasCovered() = open {
        reply("""{"summary":"Prices.","agenda":[{"item":"Prices","covered":true,"notes":"Up in May"},{"item":"Hiring","covered":false}]}""")
        compose.onNodeWithText("Add agenda").performClick()
        // A mixed list: one line with a bullet, one without.
        compose.onNode(hasSetTextAction()).performTextInput("- Prices\nHiring")
        compose.onNodeWithText("Save").performClick()
        compose.await("the agenda covered") { saved().insights?.agenda?.size == 2 }
        // The agenda is stored exactly as typed.
        assertEquals("- Prices\nHiring", saved().agenda)
        // The prompt lists every item with a "- " bullet. The \\n is literal because the request
        // body is JSON with escaped newlines.
        assertTrue(server.takeRequest().body.readUtf8().contains("Agenda items:\\n- Prices\\n- Hiring"))
        compose.await("the agenda card") {
            compose.onAllNodesWithContentDescription("Prices: covered. Up in May").fetchSemanticsNodes().isNotEmpty()
        }
        // An item with no notes still ends in ". ", so its description ends with a space.
        compose.onNodeWithContentDescription("Hiring: not covered. ").assertExists()
    }

    @Test fun aFailedAnswerOffersRetryAndRetryingGetsTheAnswer() = open("Ask AI") {
        // The first call fails with 500 and the second succeeds, so only Retry can reach the
        // answer.
        server.enqueue(MockResponse().setResponseCode(500).setBody("""{"error":"server overloaded"}"""))
        server.enqueue(MockResponse().setBody("""{"message":{"content":"In May."},"done":true}""" + "\n"))
        compose.onNode(hasSetTextAction()).performTextInput("When do prices rise?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.await("the Retry button") { compose.onAllNodesWithText("Retry").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Retry").performClick()
        compose.await("the answer") { saved().chat.lastOrNull()?.content == "In May." }
        // The failed try leaves no turn behind: after the retry the chat holds one user turn and
        // one assistant turn.
        assertEquals(listOf(ChatRole.USER, ChatRole.ASSISTANT), saved().chat.map { it.role })
        compose.await("the answer shown") { compose.onAllNodesWithText("In May.").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun aFailedMeetingShowsItsErrorAndRetryRunsItsAnalysisAgain() {
        // With these two features off, the rerun makes only the two AI calls that the two queued
        // replies cover.
        runBlocking { app.container.settingsStore.update { it.copy(llmSpeakerSeparation = false, suggestSpeakerNames = false) } }
        open(stored = meeting.copy(status = MeetingStatus.ERROR, insights = null, lastError = "Writing the summary: the AI is busy")) {
            repeat(2) { reply("""{"summary":"Prices go up in May."}""") } // the summary and the gaps
            compose.onNodeWithText("Writing the summary: the AI is busy").assertExists()
            compose.onNodeWithText("Retry insights").performClick()
            compose.await("the analysis done") { saved().status == MeetingStatus.READY && saved().insights != null }
            // A successful rerun clears the stored error as well as setting READY.
            assertEquals(null, saved().lastError)
            compose.await("the error gone") { compose.onAllNodesWithText("Writing the summary: the AI is busy").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test fun itWasJustMeSetsOneExpectedSpeakerAndDetectingSaysWhatIsMissing() = open("Questions") {
        compose.onNodeWithText("It was just me").performClick()
        // Tapping It was just me stores an expected speaker count of 1.
        compose.await("one expected speaker") { saved().expectedSpeakers == 1 }
        compose.onNodeWithText("Detect speakers").performClick()
        compose.await("the detection's message") {
            // Speaker detection is not downloaded in tests, so the screen reports what is missing.
            compose.onAllNodesWithText("Download speaker detection", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test fun answeringAQuestionStoresTheAnswer() = open(
        "Questions", meeting.copy(gaps = GapAnalysis(questions = listOf(FollowUpQuestion("q1", "Who sends the sheet?")))),
    ) {
        // The gap question's answer field is the only text field on this tab.
        compose.onNode(hasSetTextAction()).performTextInput("Dana")
        compose.onNodeWithText("Save answer").performClick()
        compose.await("the stored answer") { saved().gaps?.questions?.single()?.answer == "Dana" }
    }
}
