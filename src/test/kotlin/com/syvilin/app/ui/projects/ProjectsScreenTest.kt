/*
 * One Robolectric test creates a project from Home's Projects chip, giving it a title word. It
 * then checks that only the meeting whose title contains that word files under the project, both
 * in the project's count and on its page. Meetings and settings are stored before the activity
 * launches.
 */
package com.syvilin.app.ui.projects

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.model.Meeting
import com.syvilin.testing.await
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Job: create a project from Home's Projects chip; a meeting with one of its title words files under it.
@RunWith(RobolectricTestRunner::class)
class ProjectsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun newProjectWithATitleWordFilesTheMatchingMeeting() {
        val c = ApplicationProvider.getApplicationContext<SyviLinApp>().container
        runBlocking {
            c.settingsStore.update { it.copy(onboardingDone = true) }
            c.meetings.store.put(Meeting("m1", "Apollo weekly", createdAt = System.currentTimeMillis()))
            // A meeting that shares no word with the project, to show filing is selective.
            c.meetings.store.put(Meeting("m2", "Budget review", createdAt = System.currentTimeMillis()))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The chip may sit off screen, so it is scrolled into view before the tap.
            compose.onNodeWithText("Projects").performScrollTo().performClick()
            // The label is looked up in the unmerged tree, where the text is its own node.
            compose.onNodeWithText("New project", useUnmergedTree = true).performClick()
            compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Moon launch")
            // Lower-case apollo must still match Apollo weekly.
            compose.onNode(hasSetTextAction() and hasText("Title words (optional)")).performTextInput("apollo")
            compose.onNodeWithText("Save").performClick()
            // 1 meeting is the count after filing; substring allows more text around it.
            compose.await("the project's count") { compose.onAllNodesWithText("1 meeting", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Moon launch").performClick()
            compose.await("the project's meetings") { compose.onAllNodesWithText("Apollo weekly").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Apollo weekly").assertIsDisplayed()
            // Budget review has no title word of the project.
            compose.onNodeWithText("Budget review").assertDoesNotExist()
        }
    }
}
