/*
 * Checks the daily action-item digest in two tests. Turning the setting on schedules the unique
 * work task-digest to run at the chosen hour, and turning it off cancels it. The worker posts a
 * notification counting overdue and due-today items. Scheduling happens in the app's settings
 * collector, not in the test thread. For that reason digest polls WorkManager, idling the main
 * looper, until the single work entry matches.
 */
package com.syvilin.app.tasks

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The daily action-item reminder.
@RunWith(RobolectricTestRunner::class)
class TaskRemindersTest {
    private val app = RuntimeEnvironment.getApplication() as SyviLinApp
    // HostApp initialised it before the app started; resetting it here would pull it from under the app's startup work.
    private val work = WorkManager.getInstance(app)

    /** The digest as the app's settings collector has scheduled it, once [ok]; waits up to 10 s. */
    private fun digest(ok: (WorkInfo) -> Boolean): WorkInfo {
        // 100 rounds of 100 ms give the 10 s limit. On timeout, the error lists what WorkManager
        // holds for the name.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            work.getWorkInfosForUniqueWork("task-digest").get().singleOrNull()?.takeIf(ok)?.let { return it }
            Thread.sleep(100)
        }
        error("task-digest: ${work.getWorkInfosForUniqueWork("task-digest").get()}")
    }

    @Test fun turningTheReminderOnEnqueuesTheDigestAtTheChosenHour() = runBlocking {
        // Two hours ahead wraps past midnight; for example, hour 23 gives 1.
        val hour = (LocalTime.now().hour + 2) % 24
        app.container.settingsStore.update { it.copy(taskReminders = true, reminderHour = hour) }
        // From hh:mm to (hh+2):00.
        digest { it.state == WorkInfo.State.ENQUEUED && TimeUnit.MILLISECONDS.toMinutes(it.initialDelayMillis) in 60L..120L }

        app.container.settingsStore.update { it.copy(taskReminders = false) }
        digest { it.state == WorkInfo.State.CANCELLED }
        // Unit makes runBlocking, and so the test method, return Unit; otherwise it would return
        // the WorkInfo from digest.
        Unit
    }

    @Test fun workerPostsOverdueAndDueTodayCounts() = runBlocking {
        val today = LocalDate.now()
        fun item(id: String, due: LocalDate, done: Boolean = false) = ActionItem(id, "Task $id", dueDateIso = due.toString(), done = done)
        app.container.settingsStore.update { it.copy(taskReminders = true) }
        // Of the five items, a and b are overdue and c is due today. d is done and e is two days
        // ahead, so neither counts: 2 overdue, 1 due today.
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
