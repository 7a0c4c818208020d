/*
 * Runs RecapWorker once through TestWorkManager, with the chat provider pointed at a
 * MockWebServer. It then checks the stored recap, the prompt that was sent and the notification
 * that was posted. The single queued reply is a chat message whose content is itself JSON holding
 * the overview and decisions. The recap is stored under the ISO date of this week's Monday. The
 * notification title counts meetings, decisions and open action items, and its tap intent carries
 * a boolean extra.
 */
package com.syvilin.app.tasks

import android.app.Notification
import android.app.NotificationManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.syvilin.app.SyviLinApp
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import com.syvilin.testing.TestWorkManager
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Jobs 35 and 36: the weekly recap, written by the chat model and announced by a notification.
@RunWith(RobolectricTestRunner::class)
class RecapReminderTest {
    private val app = RuntimeEnvironment.getApplication() as SyviLinApp
    private val work = WorkManager.getInstance(app)
    private val server = MockWebServer()

    @After fun reset() {
        server.shutdown()
    }

    @Test fun workerWritesTheRecapAndPostsItsNotification() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"message":{"content":"{\"overview\":\"Prices go up.\",\"decisions\":[\"Raise prices 10%\"]}"},"done":true}"""))
        val c = app.container
        c.settingsStore.update {
            it.copy(weeklyRecap = true, chatProvider = ProviderId.OLLAMA, providers = mapOf(ProviderId.OLLAMA to ProviderSettings(baseUrl = server.url("/").toString())))
        }
        // The meeting is created now so that it falls in the current week. Its one action item is
        // open.
        c.meetings.store.put(Meeting("m1", "Pricing sync", createdAt = System.currentTimeMillis(),
            insights = MeetingInsights(summary = "We talked prices.", actionItems = listOf(ActionItem("a", "Send the price sheet")))))

        assertEquals(WorkInfo.State.SUCCEEDED, TestWorkManager.run(work, OneTimeWorkRequestBuilder<RecapWorker>().build()))

        // previousOrSame(MONDAY) keeps today if it is a Monday and otherwise steps back; for
        // example, a Thursday gives the Monday three days earlier.
        val week = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString()
        assertEquals("Prices go up.", c.recaps.recaps.value[week]?.overview)
        // takeRequest returns the one recorded request, and its body must carry the meeting's
        // title.
        assertTrue(server.takeRequest().body.readUtf8().contains("Pricing sync"))
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Your week: 1 meeting, 1 decision, 1 open action item", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(shadowOf(note.contentIntent).savedIntent.getBooleanExtra("com.syvilin.app.OPEN_RECAP", false))
    }
}
