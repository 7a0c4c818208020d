/*
 * Creates a weekly recording schedule through the Schedule tab's form and checks that the settings
 * store holds it with its repeat and title. It then checks that the next occurrence is listed
 * under the label dayLabel gives for its date. Finally it skips that one occurrence and checks
 * that the entry switches to a "won't record" state offering "Record it". The store is read
 * through container.settings(), and the UI is driven from the same container.
 */
package com.syvilin.app.ui.schedule

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.testing.await
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen, so the whole upcoming list is laid out.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ScheduleTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aWeeklyScheduleShowsUpcomingOnItsDayAndOneOccurrenceCanBeSkipped() {
        val app = ApplicationProvider.getApplicationContext<SyviLinApp>()
        val container = app.container
        runBlocking { container.settingsStore.update { it.copy(onboardingDone = true) } }
        ActivityScenario.launch(MainActivity::class.java).use {
            // Several nodes carry "Schedule", and the first is the one tapped to reach the tab.
            compose.onAllNodesWithText("Schedule").onFirst().performClick()
            compose.onNodeWithContentDescription("Schedule a recording").performClick()
            // Matching on both an edit action and the label picks the title field over any other
            // "Meeting title" text.
            compose.onNode(hasSetTextAction() and hasText("Meeting title")).performTextInput("Team sync")
            compose.onNodeWithText("Weekly").performClick()
            compose.onNodeWithText("Save").performClick()
            // Save writes in the background, so the store is polled before single() is called on
            // it.
            compose.await("the saved schedule") { container.settings().scheduledRecordings.isNotEmpty() }

            val saved = container.settings().scheduledRecordings.single()
            // Comparing two pairs checks the repeat and the title in one assertion.
            assertEquals(ScheduledRecording.Repeat.WEEKLY to "Team sync", saved.repeat to saved.title)
            // The next occurrence is listed under its own day, with a way to skip it.
            val day = dayLabel(MeetingPrep.date(saved.start, ZoneId.systemDefault()), LocalDate.now())
            // The day label is derived from the saved start in the device zone against today, as
            // the screen does.
            compose.onNode(hasText(day)).assertExists()
            compose.onAllNodesWithText("Team sync").onFirst().assertExists()
            // Skipping affects only the listed occurrence; the schedule itself stays saved.
            compose.onNodeWithText("Don't record").performClick()
            compose.await("the skip") { compose.onAllNodesWithText("won't record", substring = true).fetchSemanticsNodes().isNotEmpty() }
            // "Record it" is the way back from a skipped occurrence.
            compose.onNodeWithText("Record it").assertExists()
        }
    }
}
