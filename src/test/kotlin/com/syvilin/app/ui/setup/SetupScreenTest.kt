/*
 * Walks first-run setup in the running app. A fresh settings store opens setup; the key step saves
 * the key and sends a test chat; Done marks onboarding finished, so a second launch shows home.
 * The other two tests check order: the page must end on the provider test's own message or
 * failure, and only after the save has been written. The save is detected through a model name the
 * save trims, or through the stored Ollama address. waitUntil idles the main looper on each poll
 * for work done on other threads.
 */
package com.syvilin.app.ui.setup

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.ProviderId
import com.syvilin.testing.TestKeystore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// First-run setup in the running app, from the first start to Done and the next start.
@RunWith(RobolectricTestRunner::class)
class SetupScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val keystore = TestKeystore()

    /** Waits, running the main looper, for work the app finishes on other threads. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun freshAppOpensSetupAndDoneStoresTheKeySoTheNextStartShowsHome() = MockWebServer().use { server ->
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        // "Save and test" sends a test chat: the provider points at the test server.
        server.enqueue(MockResponse().setBody("""{"choices":[{"message":{"content":"OK"}}]}"""))
        runBlocking {
            // The OpenAI base URL is set before launch, so the setup's test chat reaches the
            // MockWebServer.
            app.container.settingsStore.update { s -> s.withProvider(ProviderId.OPENAI) { copy(baseUrl = server.url("/v1").toString()) } }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Setup shows only after the stored settings load, so it is awaited rather than
            // asserted.
            waitUntil { compose.onAllNodesWithText("Set up SyviLin").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Next").performClick()
            compose.onNode(hasSetTextAction() and hasText("OpenAI API key")).performTextInput("sk-setup")
            compose.onNodeWithText("Save and test").performScrollTo().performClick()
            // The key is stored in secrets under the provider's enum name.
            waitUntil { app.container.secrets.read(ProviderId.OPENAI.name) == "sk-setup" }
            waitUntil { compose.onAllNodesWithText("Chat works with gpt-4.1-mini: “OK”").fetchSemanticsNodes().isNotEmpty() }
            // The last two Next steps and Done walk the remaining pages; onboardingDone is written
            // in the background.
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Done").performClick()
            waitUntil { app.container.settingsStore.get().onboardingDone }
        }
        // A second launch with the same app and store must go straight to home.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            compose.onAllNodesWithText("Meetings").onFirst().assertIsDisplayed()
            // Counting matching nodes asserts that no setup title remains anywhere.
            assertEquals(0, compose.onAllNodesWithText("Set up SyviLin").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun saveAndTestWithNoKeyEndsOnTheTestsMessageOnceTheSaveHasEnded() {
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        // A stored model name with a trailing space, which the save trims: the test sees when the save has been written.
        runBlocking { app.container.settingsStore.update { s -> s.withProvider(ProviderId.OPENAI) { copy(chatModel = "gpt-4o-mini ") } } }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil { compose.onAllNodesWithText("Set up SyviLin").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Save and test").performScrollTo().performClick()
            // Only the save trims the trailing space, so this match means the save has been
            // written.
            waitUntil { app.container.settingsStore.get().settingsFor(ProviderId.OPENAI).chatModel == "gpt-4o-mini" }
            // No key was typed, so the provider test ends on its no-key message below the save.
            compose.onNodeWithText("Enter an API key first").performScrollTo().assertIsDisplayed()
        }
    }

    @Test
    fun ollamaSaveAndTestWithNoServerEndsOnTheTestsFailureOnceTheAddressIsSaved() {
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil { compose.onAllNodesWithText("Set up SyviLin").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Next").performClick()
            compose.onNodeWithText("Ollama").performClick()
            // Choosing Ollama swaps the form, so the address field is awaited before it is used.
            waitUntil { compose.onAllNodes(hasSetTextAction() and hasText("Server address")).fetchSemanticsNodes().isNotEmpty() }
            // Replacement clears any address already in the field before the address the test
            // expects no server to answer is entered.
            compose.onNode(hasSetTextAction() and hasText("Server address")).performTextReplacement("http://127.0.0.1:1")
            compose.onNodeWithText("Save and test").performScrollTo().performClick()
            waitUntil { app.container.settingsStore.get().settingsFor(ProviderId.OLLAMA).baseUrl == "http://127.0.0.1:1" }
            // The test retries the connection after 2 s and 6 s on the main looper's clock, which is moved on here;
            // "Saved" must not show meanwhile, as it did while the test still ran beside the save.
            compose.waitUntil(10_000) {
                // Each poll moves the looper clock on one second and runs what falls due, so the
                // retries at 2 s and 6 s fire within a few polls.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                // An assertion inside the condition fails the test at once if "Saved" appears at
                // any poll.
                assertEquals(0, compose.onAllNodesWithText("Saved").fetchSemanticsNodes().size)
                compose.onAllNodesWithText("Couldn't connect to Ollama (127.0.0.1). Check your connection and try again.").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
