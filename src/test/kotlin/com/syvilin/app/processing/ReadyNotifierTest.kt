package com.syvilin.app.processing

import android.app.Notification
import android.app.NotificationManager
import com.syvilin.app.SyviLinApp
import com.syvilin.core.model.MeetingStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// "Meeting notes ready" when a meeting finishes while the app is not on screen.
@RunWith(RobolectricTestRunner::class)
class ReadyNotifierTest {
    private val app = RuntimeEnvironment.getApplication() as SyviLinApp

    @Test fun aMeetingFinishingInTheBackgroundPostsTheNotificationOpeningIt() = runBlocking {
        val meetings = app.container.meetings
        val id = meetings.create("Budget review", MeetingStatus.TRANSCRIBING).id
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notifier started with the app follows the library on another thread, from when it gets to run:
        // until it has seen the meeting working and then finished, the meeting works and finishes again.
        repeat(50) {
            if (nm.allNotifications.isNotEmpty()) return@repeat
            meetings.update(id) { it.copy(status = MeetingStatus.TRANSCRIBING) }
            Thread.sleep(100)
            meetings.update(id) { it.copy(status = MeetingStatus.READY) }
            Thread.sleep(100)
        }
        val note = nm.allNotifications.single()
        assertEquals("meeting-ready", note.channelId)
        assertEquals("Meeting notes ready", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Budget review", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(note.contentIntent).savedIntent
        assertEquals("com.syvilin.app.MainActivity", open.component?.className)
        assertEquals(id, open.getStringExtra("com.syvilin.app.OPEN_MEETING"))
    }
}
