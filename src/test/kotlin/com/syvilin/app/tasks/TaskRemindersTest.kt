package com.syvilin.app.tasks

import android.app.Notification
import android.app.NotificationManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import com.syvilin.testing.TestWorkManager
import java.time.LocalDate
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Job 38: the daily action-item reminder.
@RunWith(RobolectricTestRunner::class)
class TaskRemindersTest {
    private val app = RuntimeEnvironment.getApplication() as SyviLinApp
    private val work = TestWorkManager.start(app)

    @After fun reset() = TestWorkManager.reset()

    @Test fun turningTheReminderOnEnqueuesTheDigestAtTheChosenHour() {
        val hour = (LocalTime.now().hour + 2) % 24
        TaskReminders.schedule(app, AppSettings(taskReminders = true, reminderHour = hour))
        val digest = work.getWorkInfosForUniqueWork("task-digest").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, digest.state)
        // From hh:mm to (hh+2):00.
        assertTrue(TimeUnit.MILLISECONDS.toMinutes(digest.initialDelayMillis) in 60L..120L)

        TaskReminders.schedule(app, AppSettings(taskReminders = false))
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("task-digest").get().single().state)
    }

    @Test fun workerPostsOverdueAndDueTodayCounts() = runBlocking {
        val today = LocalDate.now()
        fun item(id: String, due: LocalDate, done: Boolean = false) = ActionItem(id, "Task $id", dueDateIso = due.toString(), done = done)
        app.container.settingsStore.update { it.copy(taskReminders = true) }
        app.container.meetings.store.put(Meeting("m1", "Sync", createdAt = 1, insights = MeetingInsights(actionItems = listOf(
            item("a", today.minusDays(3)), item("b", today.minusDays(1)), item("c", today),
            item("d", today.minusDays(1), done = true), item("e", today.plusDays(2)),
        ))))

        assertEquals(WorkInfo.State.SUCCEEDED, TestWorkManager.run(work, OneTimeWorkRequestBuilder<TaskDigestWorker>().build()))

        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("2 overdue, 1 due today action items", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(shadowOf(note.contentIntent).savedIntent.getBooleanExtra("com.syvilin.app.OPEN_TASKS", false))
    }
}
