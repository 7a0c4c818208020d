/*
 * Exercises the settings pages in the running app, reached from home. launch stores settings with
 * onboarding done before MainActivity starts and lets the first frame settle. openPage then taps
 * Settings and scrolls to a page's entry. waitUntil idles the main looper on every poll, because
 * saves and provider tests finish on other threads. The tests cover saving and testing an OpenAI
 * key against a MockWebServer, the theme choice, the calendar permission round trip through a
 * resume, slider snapping, and the schedule tab's calendar banner.
 */
package com.syvilin.app.ui.settings

import android.Manifest
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ThemeMode
import com.syvilin.testing.TestKeystore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Settings in the running app, reached by tapping through from home.
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val keystore = TestKeystore()

    private val app = ApplicationProvider.getApplicationContext<SyviLinApp>()

    /**
     * change receives settings that already have onboardingDone set, so a caller can add fields on
     * top; the store is written before the activity is launched.
     */
    private fun launch(change: (AppSettings) -> AppSettings = { it }, steps: (ActivityScenario<MainActivity>) -> Unit) {
        runBlocking { app.container.settingsStore.update { change(it.copy(onboardingDone = true)) } }
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForIdle(); steps(it) }
    }

    private fun openPage(title: String) {
        compose.onNodeWithContentDescription("Settings").performClick()
        // The settings list is scrolled to the entry first, because rows off screen may not exist
        // as nodes.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        compose.onNodeWithText(title).performClick()
    }

    /** Waits, running the main looper, for work the app finishes on other threads. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun providerTestNeedsAKeyThenSaveStoresKeyAndUrlAndTestReachesTheServer() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody("""{"choices":[{"message":{"content":"OK"}}]}"""))
        val url = server.url("/v1").toString()
        launch {
            openPage("AI")
            // The OpenAI row is picked out while it still shows that no key is stored.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("OpenAI") and hasText("No key"))
            compose.onNode(hasText("OpenAI") and hasText("No key")).performClick()
            compose.onNodeWithText("Test").performScrollTo().performClick()
            // Without a key, the test stops with this message before any request is sent.
            waitFor("Enter an API key first")

            compose.onNode(hasSetTextAction() and hasText("API key")).performTextInput("sk-test")
            compose.onNode(hasSetTextAction() and hasText("Base URL")).performTextInput(url)
            compose.onNodeWithText("Save").performClick()
            // Waits on the stored base URL, then reads the key, which is kept apart in secrets
            // under the enum name.
            waitUntil { app.container.settingsStore.get().settingsFor(ProviderId.OPENAI).baseUrl == url }
            assertEquals("sk-test", app.container.secrets.read(ProviderId.OPENAI.name))

            compose.onNodeWithText("Test").performClick()
            // "OK" is the mock's reply, and the model named is the one the app uses when none is
            // stored.
            waitFor("Chat works with gpt-4.1-mini: “OK”")
            // takeRequest returns the first recorded request, which is the post-save test, because
            // the no-key attempt sent nothing.
            assertEquals("Bearer sk-test", server.takeRequest().getHeader("Authorization"))
        }
    }

    @Test
    fun choosingDarkStoresTheThemeMode() = launch {
        openPage("Appearance")
        compose.onNodeWithText("Dark").performClick()
        waitUntil { app.container.settingsStore.get().themeMode == ThemeMode.DARK }
    }

    @Test
    fun autoRecordAsksForCalendarAccessAndTurnsOnOnceGrantedOnResume() = launch { scenario ->
        val toggle = "Record calendar meetings automatically"
        openPage("Calendar")
        compose.onNodeWithText(toggle).performClick()
        // onActivity runs on the main thread; exactly one permission, calendar read, must have
        // been requested.
        scenario.onActivity { assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(it).lastRequestedPermission.requestedPermissions.single()) }
        // The setting stays off while the permission is only requested.
        assertFalse(app.container.settingsStore.get().autoRecord)

        // Granted in system settings: coming back re-reads it, and the toggle now stores the setting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // Going from RESUMED to STARTED and back pauses and resumes the activity, which makes the
        // screen read the permission again.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        compose.onNodeWithText(toggle).performClick()
        waitUntil { app.container.settingsStore.get().autoRecord }
    }

    @Test
    fun theChunkSliderSnapsToStepsOfFive() = launch {
        openPage("Recording")
        // Sets the slider to 37.4; the store must hold 35, the nearest step of five.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(37.4f) }
        waitUntil { app.container.settingsStore.get().chunkSeconds == 35 }
    }

    @Test
    fun theScheduleTabsCalendarBannerOpensTheCalendarPage() = launch({ it.copy(autoRecord = true) }) {
        // With the microphone and notifications allowed, calendar access is the one banner left.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        compose.onAllNodesWithText("Schedule").onFirst().performClick()
        compose.onNodeWithText("Allow calendar access to follow your calendar").assertIsDisplayed()
        // ALLOW leads to the Calendar settings page, which shows the auto-record toggle.
        compose.onNodeWithText("ALLOW").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Record calendar meetings automatically").assertIsDisplayed()
    }
}
