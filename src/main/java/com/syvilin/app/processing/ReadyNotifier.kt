package com.syvilin.app.processing

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.syvilin.app.R
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import kotlinx.coroutines.flow.Flow

/**
 * Posts "Meeting notes ready" on the `meeting-ready` channel when a meeting leaves [WORKING] for
 * READY while none of the app's activities is on screen. Tapping it opens the meeting.
 */
class ReadyNotifier(
    private val context: Context,
    private val visibility: AppVisibility,
) {
    /** Meetings last seen in a [WORKING] status. */
    private val working = HashSet<String>()

    /** Follows [meetings] for as long as the caller's coroutine runs. */
    suspend fun watch(meetings: Flow<List<Meeting>>) {
        meetings.collect { list ->
            for (meeting in list) {
                if (meeting.status in WORKING) {
                    working += meeting.id
                } else if (working.remove(meeting.id) && meeting.status == MeetingStatus.READY && visibility.started == 0) {
                    post(meeting)
                }
            }
        }
    }

    private fun post(meeting: Meeting) {
        // MainActivity reads the meeting id from this extra (MainActivity.EXTRA_OPEN_MEETING).
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra("com.syvilin.app.OPEN_MEETING", meeting.id)
        // One request code per meeting, so each notification keeps its own meeting id.
        val tap = PendingIntent.getActivity(
            context, meeting.id.hashCode(), open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, "meeting-ready")
            .setSmallIcon(R.drawable.ic_stat_mic)
            .setContentTitle("Meeting notes ready")
            .setContentText(meeting.title)
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        context.getSystemService(NotificationManager::class.java).notify(meeting.id.hashCode(), notification)
    }

    companion object {
        /** Statuses in which a meeting is still being processed. */
        @JvmField
        val WORKING: Set<MeetingStatus> = setOf(MeetingStatus.TRANSCRIBING, MeetingStatus.ANALYZING)
    }
}
