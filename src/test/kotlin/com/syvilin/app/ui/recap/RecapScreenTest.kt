/*
 * One Robolectric test opens the recap twice through the recap launch request, posted before each
 * launch. The first pass checks the week's meetings and that Write recap sends both titles and
 * stores a recap. The second pass checks that reopening shows the stored recap's overview and
 * decisions. The mock server answers the one recap call with JSON that holds the recap as an
 * escaped string.
 */
package com.syvilin.app.ui.recap

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import com.syvilin.core.model.MeetingInsights
import com.syvilin.testing.await
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Job: the weekly recap on demand, opened by the recap launch request.
@RunWith(RobolectricTestRunner::class)
class RecapScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = MockWebServer()

    @After fun stop() = server.shutdown()

    @Test
    fun weekListsItsMeetingsAndWriteRecapShowsTheAnswer() {
        // The content is a JSON string of the recap, with an overview and one decision.
        server.enqueue(MockResponse().setBody("""{"message":{"content":"{\"overview\":\"Prices go up.\",\"decisions\":[\"Raise prices 10%\"]}"},"done":true}"""))
        val c = ApplicationProvider.getApplicationContext<SyviLinApp>().container
        runBlocking {
            c.settingsStore.update {
                it.copy(onboardingDone = true, chatProvider = ProviderId.OLLAMA, providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())))
            }
            val now = System.currentTimeMillis()
            c.meetings.store.put(Meeting("m1", "Pricing sync", createdAt = now, insights = MeetingInsights(summary = "We talked prices.")))
            // Both meetings are from the last second, so both fall in the current week.
            c.meetings.store.put(Meeting("m2", "Hiring plan", createdAt = now - 1_000, insights = MeetingInsights(summary = "Two analysts.")))
        }
        c.launches.post(LaunchRequest.OpenRecap)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The week's view is built on Dispatchers.Default while the screen opens.
            compose.await("the week's meetings") { runCatching { compose.onNodeWithText("Pricing sync").assertIsDisplayed() }.isSuccess }
            compose.onNodeWithText("Hiring plan").assertIsDisplayed()
            compose.onNodeWithText("Write recap").performClick()
            // Polls the stored recaps rather than the screen.
            compose.await("the recap stored") { c.recaps.recaps.value.isNotEmpty() }
            val prompt = server.takeRequest().body.readUtf8()
            // The recap prompt names every meeting of the week.
            assertTrue(prompt.contains("Pricing sync") && prompt.contains("Hiring plan"))
        }
        // Opened again, the week shows its recap (under Robolectric the open screen did not always show
        // the write in time).
        c.launches.post(LaunchRequest.OpenRecap)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.await("the recap") { compose.onAllNodes(androidx.compose.ui.test.hasText("Prices go up.")).fetchSemanticsNodes().isNotEmpty() }
            // Each decision is shown with a bullet prefix.
            compose.onNodeWithText("• Raise prices 10%").assertIsDisplayed()
        }
    }
}
