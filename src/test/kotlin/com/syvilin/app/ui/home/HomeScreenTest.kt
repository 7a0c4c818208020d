package com.syvilin.app.ui.home

import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.MeetingInsights
import com.syvilin.core.model.MeetingStatus
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The home screen of the real app (HostApp), with meetings put through container.meetings.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val container = ApplicationProvider.getApplicationContext<SyviLinApp>().container

    /** Stores meetings with these titles, then opens the app on the home screen. */
    private fun start(vararg titles: String) = runBlocking {
        container.settingsStore.update { it.copy(onboardingDone = true) }
        titles.map { container.meetings.create(it, MeetingStatus.READY) }
    }.also {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /** Waits for work on other threads, moving the main looper's clock on (the search debounces). */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    @Test
    fun bothMeetingsShowAndSearchLeavesOne() {
        start("Budget review", "Design sync")
        compose.onNodeWithText("Budget review").assertExists()
        compose.onNodeWithText("Design sync").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("budget")
        until { compose.onAllNodesWithText("Budget review").fetchSemanticsNodes().size == 1 }
        compose.onAllNodesWithText("Design sync").assertCountEquals(0)
    }

    @Test
    fun newNoteOpensTheNoteScreen() {
        start()
        // Compose UI test 1.7 runs effects on an UnconfinedTestDispatcher, so the click's coroutine goes
        // on in the thread the note store wrote on (on a device it comes back to the main thread);
        // let the lifecycle the navigation moves accept that thread, as InstantTaskExecutorRule does.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
        try {
            compose.onNodeWithText("Notes").performClick()
            compose.onNodeWithContentDescription("New note").performClick()
            until { compose.onAllNodesWithContentDescription("Dictate").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Note").assertExists()
            compose.onNodeWithContentDescription("Dictate").assertExists()
        } finally {
            ArchTaskExecutor.getInstance().setDelegate(null)
        }
    }

    @Test
    fun tickingATaskMarksItsItemDone() {
        val (meeting) = start("Planning")
        runBlocking {
            container.meetings.update(meeting.id) {
                it.copy(insights = MeetingInsights(actionItems = listOf(ActionItem("a1", "Send the budget"))))
            }
        }
        compose.onAllNodesWithText("Tasks").onFirst().performClick()
        until { compose.onAllNodesWithText("Send the budget").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performClick()
        until { container.meetings.get(meeting.id)!!.insights!!.actionItems.single().done }
    }

    @Test
    fun swipedMeetingIsKeptByUndo() {
        val (meeting) = start("Budget review")
        compose.onNodeWithText("Budget review").performTouchInput { swipeLeft() }
        compose.onNodeWithText("Undo").performClick()
        compose.waitForIdle()
        assertTrue(container.deletions.pending.value.isEmpty())
        assertNotNull(container.meetings.get(meeting.id))
        compose.onNodeWithText("Budget review").assertExists()
    }

    @Test
    fun everyTabOpens() {
        start()
        // The bottom bar's item is the last node with the tab's name; the tab shows it as its title too.
        for (tab in listOf("Notes", "Tasks", "People", "Schedule", "Meetings")) {
            compose.onAllNodesWithText(tab).onLast().performClick()
            compose.waitForIdle()
            assertTrue(tab, compose.onAllNodesWithText(tab).fetchSemanticsNodes().size >= 2)
        }
    }
}
