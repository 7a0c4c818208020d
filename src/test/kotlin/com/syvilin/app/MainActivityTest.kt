/*
 * Sets onboardingDone in the settings store, then launches MainActivity under Robolectric and
 * checks that each of five tab labels is displayed.
 */
package com.syvilin.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Start the app: SyviLinApp, then MainActivity, shows the home screen with its tabs.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * An empty rule: ActivityScenario below launches the activity, not the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsOnTheHomeScreenWithItsTabs() {
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        // runBlocking waits for the write, so onboardingDone is already true when the activity
        // starts.
        runBlocking { app.container.settingsStore.update { it.copy(onboardingDone = true) } }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            for (tab in listOf("Meetings", "Notes", "Tasks", "People", "Schedule")) {
                // A label may match several nodes; only the first must be displayed.
                compose.onAllNodesWithText(tab).onFirst().assertIsDisplayed()
            }
        }
    }
}
