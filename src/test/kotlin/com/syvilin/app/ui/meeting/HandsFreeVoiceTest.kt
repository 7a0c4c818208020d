/*
 * Checks the hands-free voice loop end to end in MainActivity. The SpeakingMic shadow yields one
 * take with a question in it, and both the speech-to-text request and the chat request go to one
 * MockWebServer. The answer must reach the TextToSpeech shadow and the meeting's stored chat. The
 * dispatcher answers paths containing /listen with one utterance, and anything else with a
 * one-line chat reply marked done. tick is called inside the wait for the spoken answer, so both
 * the mic polling and the speech keep moving.
 */
package com.syvilin.app.ui.meeting

import android.Manifest
import android.media.MediaRecorder
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.LaunchRequest
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.testing.TestKeystore
import com.syvilin.testing.await
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowTextToSpeech

// Hands-free voice questions. The button starts the loop; a spoken question is
// transcribed (Deepgram), asked (Ollama) and its answer spoken by the phone's voice.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpeakingMic::class])
class HandsFreeVoiceTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = Dispatchers.Main)

    @get:Rule
    val keystore = TestKeystore()

    private val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
    private val server = MockWebServer()

    @After fun stop() = server.shutdown()

    private fun spoken() = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList }.orEmpty()

    /** The recorder polls on the main looper's clock; the shadow voice never reports its start-up itself. */
    private fun tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }
    }

    @Test fun aSpokenQuestionIsTranscribedAskedAndAnsweredAloud() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if ("/listen" in request.path.orEmpty()) """{"results":{"utterances":[{"transcript":"When do prices rise?","start":0.5,"end":1.5}]}}"""
                else """{"message":{"content":"In May."},"done":true}""" + "\n",
            )
        }
        val url = server.url("/").toString()
        // takes lives in the companion and is shared across tests, so it is reset before the loop
        // starts. Only the first take after this point speaks.
        SpeakingMic.takes = 0
        runBlocking {
            app.container.secrets.write(ProviderId.DEEPGRAM.name, "key")
            app.container.settingsStore.update {
                it.copy(onboardingDone = true, chatProvider = ProviderId.OLLAMA, sttProvider = ProviderId.DEEPGRAM,
                    providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = url), ProviderId.DEEPGRAM to ProviderSettings(baseUrl = url)))
            }
            app.container.meetings.store.put(Meeting("m1", "Pricing sync", createdAt = System.currentTimeMillis(), status = MeetingStatus.READY,
                segments = listOf(TranscriptSegment("a", 0, 4_000, "We raise prices in May.", "s1"))))
        }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ActivityScenario.launch(MainActivity::class.java).use {
            app.container.launches.post(LaunchRequest.OpenMeeting("m1"))
            compose.waitForIdle()
            compose.onAllNodesWithText("Ask AI").onFirst().performClick()
            compose.onNodeWithContentDescription("Talk hands-free").performClick()
            compose.await("the listening bar") { compose.onAllNodesWithText("Listening… ask your question").fetchSemanticsNodes().isNotEmpty() }
            compose.await("the answer spoken") { tick(); spoken().any { "In May" in it } }
            val chat = app.container.meetings.get("m1")!!.chat.map { it.content }
            // The chat holds the transcribed question, then the answer, in that order.
            assertEquals(listOf("When do prices rise?", "In May."), chat)
            compose.onNodeWithText("Stop").performClick()
            compose.await("the bar gone") { compose.onAllNodesWithText("Stop").fetchSemanticsNodes().isEmpty() }
        }
    }
}

/** A microphone that hears one question on its first take (loud after the 400 ms baseline, then quiet) and silence after. */
@Implements(MediaRecorder::class)
class SpeakingMic : ShadowMediaRecorder() {
    private var polls = 0
    private var speaks = false

    @Implementation
    override fun start() {
        super.start()
        // The pre-increment counts this take before comparing, so speaks is true only for the
        // first take and every later take stays silent.
        speaks = ++takes == 1
        // A 512-byte file of zeros stands for the recording at the output path set before start.
        File(outputPath).writeBytes(ByteArray(512))
    }

    @Implementation
    protected fun getMaxAmplitude(): Int = if (speaks && ++polls in 5..10) 9_000 else 0

    companion object {
        /**
         * Kept in the companion so the count spans every recorder shadow, not one instance.
         */
        var takes = 0
    }
}
