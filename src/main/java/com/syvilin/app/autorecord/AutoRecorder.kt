package com.syvilin.app.autorecord

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.syvilin.app.R
import com.syvilin.app.calendar.CalendarService
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.processing.AppVisibility
import com.syvilin.app.recording.RecordingManager
import com.syvilin.app.recording.RecordingState
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.calendar.decide
import com.syvilin.core.calendar.key
import com.syvilin.core.calendar.nextWake
import com.syvilin.core.calendar.wanted
import com.syvilin.core.pipeline.MeetingPipeline
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

/**
 * Starts recording calendar meetings and scheduled recordings when they begin, and stops them at their end.
 * It is woken by an alarm that each tick sets for the next start, stop or reminder.
 */
class AutoRecorder(
    val context: Context,
    private val calendar: CalendarService,
    private val recorder: RecordingManager,
    private val pipeline: MeetingPipeline,
    /** Reads the current settings. */
    val settings: () -> AppSettings,
    /** Whether the app is on screen. */
    private val visibility: AppVisibility,
    private val store: AutoRecordStore
) {
    val state = store.state
    private val mutex = Mutex()

    /** The meeting that is being started right now, while [startLocked] is waiting for the recorder. */
    @Volatile var starting: CalendarEvent? = null

    /**
     * Reads the calendar, starts or stops a recording as due, and sets the alarm for the next tick.
     */
    suspend fun tick(refresh: Boolean) {
        // tickLocked runs under the mutex so two ticks never read and write the state at once. The
        // alarm is set only after the lock is released.
        val wake = mutex.withLock {
            tickLocked(refresh)
        }
        schedule(wake)
    }

    /**
     * Lets the running recording go on past its end: it is no longer treated as one started here.
     */
    suspend fun keepRecording() {
        mutex.withLock {
            store.update {
                it.copy(active = null)
            }
        }
        // The Mutex is not reentrant, so tick must be called after withLock returns. Calling it
        // inside the lock would suspend forever.
        tick(refresh = false)
    }

    /**
     * Don't record the event with this key.
     */
    suspend fun skip(meetingId: String, end: Long) {
        mutex.withLock {
            store.update {
                it.copy(
                    skipped = it.skipped + (meetingId to end),
                    reminded = it.reminded + (meetingId to end)
                )
            }
        }
        // There is only one notification id, so this removes whatever auto-record notification is
        // showing.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION)
        tick(refresh = false)
    }

    suspend fun unskip(meetingId: String) {
        mutex.withLock {
            store.update { it.copy(skipped = it.skipped - meetingId) }
        }
        // Looked at again now, not only at the next alarm.
        tick(refresh = false)
    }

    /**
     * Starts the event with this key from the recording screen, if it is still due and nothing is recording.
     */
    suspend fun startFromScreen(key: String) {
        val wake = mutex.withLock {
            val current = state.value
            val event = allEvents(current, now()).firstOrNull { "${it.uid}@${it.start}" == key }
            if (event != null && current.active == null &&
                recorder.state.value !is RecordingState.Recording &&
                now() < event.end - 120_000L
            ) {
                val started = startLocked(event)
                // startLocked persists nothing, so its result is stored here, and only when the
                // recording started.
                if (started != null) store.update { started }
            }
            // The time is read again after the start, which may have waited on the recorder, so
            // the next wake counts from now.
            val since = now()
            nextWake(
                allEvents(state.value, since),
                since,
                settings().autoRecordWhich,
                state.value,
                recorderState(state.value)
            )
        }
        schedule(wake)
    }

    /** Applies the auto-record setting just changed: looks at the calendar and sets or cancels the alarm. */
    suspend fun start() = tick(refresh = false)

    /** Reads the calendars afresh, then looks again. */
    suspend fun refreshAll() = tick(refresh = true)

    /** The recorder started or stopped: looks again soon, through the alarm's receiver. */
    fun onRecorderChanged() {
        context.sendBroadcast(
            Intent(context, AutoRecordReceiver::class.java).setAction(AutoRecordReceiver.ACTION_TICK)
        )
    }

    /** The recorder became idle or busy: a meeting under way may start now, or a recording stopped elsewhere is let go. */
    suspend fun onRecorderIdleChanged(@Suppress("UNUSED_PARAMETER") idle: Boolean) = tick(refresh = false)

    private suspend fun tickLocked(refresh: Boolean): Long? {
        val settings = settings()
        // Returning null makes tick cancel the alarm, since nothing is left to wake for.
        if (!settings.autoRecord && settings.scheduledRecordings.isEmpty()) return null
        val since = now()

        // Forget what ended more than a day ago.
        val previous = state.value
        // 86_400_000 ms is 24 hours. Entries are kept while their end falls within the last day.
        val pruneBefore = since - 86_400_000L
        var current = previous.copy(
            handled = previous.handled.filterValues { it > pruneBefore },
            skipped = previous.skipped.filterValues { it > pruneBefore },
            reminded = previous.reminded.filterValues { it > pruneBefore },
            events = buildList {
                for (event in previous.events) if (event.end > pruneBefore) add(event)
            }
        )

        // A calendar that doesn't answer in time, or fails, counts as no answer.
        val sysEvents = if (settings.autoRecord) {
            withTimeoutOrNull(6_000L) {
                try {
                    calendar.events(refresh)
                } catch (error: CancellationException) {
                    // The timeout's TimeoutCancellationException is a CancellationException.
                    // Rethrowing it lets withTimeoutOrNull turn it into null instead of treating
                    // it as a calendar error.
                    throw error
                } catch (error: Exception) {
                    null
                }
            }
        } else null
        // Calendar events are kept only while a source can still be read. If CalDAV is off and
        // there is no phone calendar or permission, they are cleared.
        current =
            if (settings.autoRecord &&
                (calendar.caldavEnabled ||
                    calendar.settings().phoneCalendar &&
                    ContextCompat.checkSelfPermission(calendar.phone.context, Manifest.permission.READ_CALENDAR) ==
                    PackageManager.PERMISSION_GRANTED)
            ) {
                when {
                    // It answered: that is what is there.
                    sysEvents != null && calendar.lastReadOk -> current.copy(events = sysEvents)
                    // A partial answer only adds to what is known.
                    sysEvents != null ->
                        current.copy(events = (current.events + sysEvents).distinctBy { "${it.uid}@${it.start}" })
                    else -> current
                }
            } else {
                current.copy(events = emptyList())
            }

        val active = current.active
        if (active != null && !recorder.isCapturing(active.meetingId)) {
            // The recording was stopped somewhere else.
            current = current.copy(active = null)
        }

        val upcoming = allEvents(current, since)

        for (event in pendingReminders(upcoming, current)) {
            val at = MeetingPrep.reminderAt(event, this.settings().scheduledRecordings) ?: continue
            // A reminder is shown only from its reminder time up to the event's start. Once the
            // event has started, it is skipped silently.
            if (since < at || since >= event.start) continue

            val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(event.start))
            notify(
                event,
                title = "${event.title} at $time",
                text = "SyviLin will record it from $time.",
                recordable = false,
                skippable = true
            )
            current = current.copy(reminded = current.reminded + ("${event.uid}@${event.start}" to event.end))
        }

        var decision = decide(upcoming, since, settings.autoRecordWhich, current, recorderState(current))

        if (decision == AutoRecord.Decision.Stop) {
            val ending = current.active!!
            AppLog.i("AutoRecord", "Stopping \"${ending.title}\" at its end")
            recorder.stop()
            // Wait, for a while, until the recorder has let go of it.
            withTimeoutOrNull(15_000L) {
                // The loop goes on once the recorder no longer reports this meeting, or after 15
                // seconds, whichever comes first.
                recorder.state.first { (it as? RecordingState.Recording)?.meetingId != ending.meetingId }
            }

            notifyStopped(ending)
            current = current.copy(active = null)
            // Deciding again as idle lets a meeting that starts as another ends be started in this
            // same tick.
            decision = decide(upcoming, since, settings.autoRecordWhich, current, AutoRecord.Recorder.IDLE)
        }

        if (decision is AutoRecord.Decision.Start) {
            val event = decision.event
            AppLog.i(
                "AutoRecord",
                "Starting \"${event.title}\" (${if (event.uid.startsWith("app:")) "scheduled" else "calendar"}), " +
                    "mic ${if (micAllowed()) "allowed" else "NOT allowed"}, overlay ${Settings.canDrawOverlays(context)}, " +
                    "full screen ${fullScreenAllowed()}"
            )
            // Whatever happens, the meeting was dealt with, or it would be started again at every tick.
            current = current.copy(
                handled = current.handled + ("${event.uid}@${event.start}" to event.end)
            )
            // startLocked builds its result from state.value, so the pruned events, reminders and
            // handled key must be stored before it runs.
            store.update { current }

            current =
                if (!micAllowed()) {
                    notify(
                        event,
                        title = "Couldn't record ${event.title}",
                        text = "SyviLin isn't allowed to use the microphone. Open the app to allow it.",
                        recordable = false,
                        skippable = false
                    )
                    current
                } else if (visibility.started > 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    startLocked(event) ?: current
                } else {
                    // In the background on Android 11 and later, the recording is started from a full-screen
                    // notification and the recording screen.
                    val key = "${event.uid}@${event.start}"
                    notify(
                        event,
                        title = event.title,
                        text = "Starting now. Tap Record if it doesn't start by itself.",
                        recordable = true,
                        skippable = true
                    )
                    // Opening the screen from the background is tried only with the overlay
                    // permission. If it fails, the notification is still there to tap.
                    if (Settings.canDrawOverlays(context)) {
                        runCatching { context.startActivity(AutoRecordActivity.intent(context, key)) }
                            .onFailure { AppLog.w("AutoRecord", "Couldn't open the recording screen", it) }
                    }
                    current
                }
        }

        store.update { current }

        // The next alarm: the next start or stop, or the next reminder still to come.
        val wake = nextWake(upcoming, since, settings.autoRecordWhich, current, recorderState(current))
        val remind = pendingReminders(upcoming, current)
            .mapNotNull { MeetingPrep.reminderAt(it, this.settings().scheduledRecordings) }
            .filter { it > since }
        // Whichever comes first, the next start or stop or the next reminder. If neither exists,
        // the result is null and the alarm is cancelled.
        return listOfNotNull(wake, remind.minOrNull()).minOrNull()
    }

    /**
     * Calendar events and scheduled recordings from 12 hours ago to 8 days ahead, without those on days up to
     * the one that recording is paused until.
     */
    fun allEvents(current: AutoRecord.State, now: Long): List<CalendarEvent> {
        // The window runs from 43_200_000 ms (12 hours) back to 691_200_000 ms (8 days) ahead.
        val scheduled = MeetingPrep.occurrences(
            settings().scheduledRecordings,
            now - 12 * 3_600_000L,
            now + 8 * 24 * 3_600_000L,
            ZoneId.systemDefault()
        )
        val pausedUntil = settings().recordingPausedUntil
        return (current.events + scheduled).filterNot { event ->
            val until = pausedUntil?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            until != null &&
                !Instant.ofEpochMilli(event.start).atZone(ZoneId.systemDefault()).toLocalDate().isAfter(until)
        }
    }

    /**
     * Applies a scheduled recording's format, type, expected speakers, agenda and project to the new meeting,
     * leaving out a format or project that no longer exists.
     */
    private suspend fun applySchedule(meetingId: String, recording: ScheduledRecording) {
        try {
            // A format id not found among the custom formats yields null, so the type is used
            // instead. A format that is found takes precedence over the type.
            val format = recording.formatId?.let { id ->
                settings.invoke().customFormats?.firstOrNull { it.id == id }?.id
            }
            val type = recording.type
            when {
                format != null -> pipeline.repo.update(meetingId) { it.copy(formatId = format) }
                type != null -> pipeline.repo.update(meetingId) { it.copy(type = type) }
            }
            recording.expectedSpeakers?.let { pipeline.setExpectedSpeakers(meetingId, it) }
            if (recording.agenda.isNotBlank()) {
                pipeline.repo.update(meetingId) { it.copy(agenda = recording.agenda) }
            }
            recording.projectId?.let { id ->
                val project = settings.invoke().projects?.firstOrNull { it.id == id }?.id
                if (project != null) pipeline.setProject(meetingId, project)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppLog.w("AutoRecord", "Couldn't apply the schedule's settings", error)
        }
    }

    /**
     * Whether the recorder is running a recording started here, one started by hand, or none.
     */
    private fun recorderState(current: AutoRecord.State): AutoRecord.Recorder {
        val active = current.active
        return when {
            // AUTO requires the recorder to still be capturing the meeting started here. Any other
            // running recording counts as MANUAL.
            active != null && recorder.isCapturing(active.meetingId) -> AutoRecord.Recorder.AUTO
            recorder.state.value is RecordingState.Recording -> AutoRecord.Recorder.MANUAL
            else -> AutoRecord.Recorder.IDLE
        }
    }

    /**
     * Starts recording an event that is starting now, and hands back the new state, or null if it didn't
     * start. Nothing is persisted here.
     */
    private suspend fun startLocked(event: CalendarEvent): AutoRecord.State? {
        starting = event
        val meetingId: String
        try {
            meetingId = recorder.start(event.title)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            AppLog.w("AutoRecord", "Couldn't start recording ${event.title}", error)
            notify(
                event,
                "Couldn't record ${event.title}",
                error.message ?: "Recording didn't start.",
                recordable = false,
                skippable = false
            )
            starting = null
            return null
        } finally {
            // The recorder has answered either way now.
            starting = null
        }
        // The recording is running, so any start or reminder notification is no longer needed.
        NotificationManagerCompat.from(context).cancel(NOTIFICATION)
        // The settings of a scheduled recording this event comes from.
        MeetingPrep.scheduleFor(event, settings().scheduledRecordings)?.let { applySchedule(meetingId, it) }
        // Handled is also added here because startFromScreen reaches this without going through
        // the handled update in tickLocked.
        return state.value.copy(
            active = AutoRecord.Active(event.end, "${event.uid}@${event.start}", meetingId, event.title, true),
            handled = state.value.handled + ("${event.uid}@${event.start}" to event.end)
        )
    }

    /**
     * Shows the auto-record notification for [event]. A recordable one takes the screen and offers Record;
     * a skippable one offers Don't record.
     */
    private fun notify(
        event: CalendarEvent,
        title: String,
        text: String,
        recordable: Boolean,
        skippable: Boolean
    ) {
        val key = "${event.uid}@${event.start}"
        // Request codes 0, 10 and 11 keep the tick, screen and skip intents apart.
        // FLAG_UPDATE_CURRENT replaces the extras with this event's key and end.
        val skip = PendingIntent.getBroadcast(
            context,
            11,
            Intent(context, AutoRecordReceiver::class.java)
                .setAction("com.syvilin.app.action.AUTO_RECORD_SKIP")
                .putExtra("key", key)
                .putExtra("end", event.end),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification =
            NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_mic)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                // Shown until the event ends, and at least a minute.
                .setTimeoutAfter(maxOf(event.end - System.currentTimeMillis(), 60_000L))
                .apply {
                    // A recordable notification adds its own Don't record after Record, so it is
                    // not added twice.
                    if (skippable && !recordable) addAction(0, "Don't record", skip)
                    if (recordable) {
                        val screen = PendingIntent.getActivity(
                            context,
                            10,
                            AutoRecordActivity.intent(context, key),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        setContentIntent(screen)
                        setFullScreenIntent(screen, true)
                        addAction(0, "Record", screen)
                        addAction(0, "Don't record", skip)
                    }
                }
                .build()
        createChannel(context)
        try {
            // A SecurityException is thrown when notifications aren't allowed. The notification is
            // then not shown, and nothing else changes.
            NotificationManagerCompat.from(context).notify(NOTIFICATION, notification)
        } catch (e: SecurityException) {
            // Notifications aren't allowed.
        }
    }

    /** Says quietly that a recording was stopped at the end of its meeting. */
    private fun notifyStopped(active: AutoRecord.Active) {
        val stopped = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(active.end))
        val notification =
            NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_mic)
                .setContentTitle("Stopped recording ${active.title}")
                .setContentText("It was due to end at $stopped. Its notes are being written.")
                .setSilent(true)
                .setAutoCancel(true)
                .build()
        createChannel(context)
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION, notification)
        } catch (e: SecurityException) {
            // Notifications aren't allowed.
        }
    }

    private fun now() = System.currentTimeMillis()

    private fun micAllowed(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * canScheduleExactAlarms exists from Android 12 on. Before that, exact alarms need no
     * permission.
     */
    fun exactAlarmsAllowed(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            context.getSystemService(AlarmManager::class.java).canScheduleExactAlarms()

    /**
     * canUseFullScreenIntent exists from Android 14 on.
     */
    fun fullScreenAllowed(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            context.getSystemService(NotificationManager::class.java).canUseFullScreenIntent()

    /**
     * Sets the alarm for the next tick, an exact one where that is allowed, or cancels it when [at] is null.
     */
    fun schedule(at: Long?) {
        val alarms = context.getSystemService(AlarmManager::class.java)
        // The same intent and request code each time, so setting an alarm replaces the previous
        // one, and cancel matches it.
        val wake =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, AutoRecordReceiver::class.java)
                    .setAction("com.syvilin.app.action.AUTO_RECORD_TICK"),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        if (at == null) {
            alarms.cancel(wake)
            return
        }
        try {
            if (exactAlarmsAllowed()) {
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, wake)
            } else {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, wake)
            }
        } catch (e: SecurityException) {
            // The permission can be revoked between the check and the call, so an inexact alarm is
            // set instead.
            alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, wake)
        }
    }

    /** Scheduled recordings not yet reminded of, started or skipped. */
    fun pendingReminders(all: List<CalendarEvent>, current: AutoRecord.State): List<CalendarEvent> =
        all.filter { event ->
            val key = "${event.uid}@${event.start}"
            // Only "app:" uids are scheduled recordings. Calendar events never get reminders.
            event.uid.startsWith("app:") &&
                key !in current.reminded &&
                key !in current.handled &&
                key !in current.skipped
        }

    /** The next meeting that would be started. */
    fun upcoming(st: AutoRecord.State): CalendarEvent? {
        val now = now()
        val events = allEvents(st, now)
        val which = settings().autoRecordWhich
        return events
            .filter { wanted(it, which, st) }
            .filterNot { key(it) in st.handled }
            .filterNot { it.end - 120_000L <= now }
            .minByOrNull { it.start }
    }

    companion object {
        fun createChannel(context: Context) {
            val channel = NotificationChannel(
                CHANNEL,
                "Recording calendar meetings",
                NotificationManager.IMPORTANCE_HIGH
            ).apply { description = "When a meeting on your calendar starts or ends and is recorded by itself" }
            // Creating a channel that already exists does not change the importance the user set
            // for it.
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }

        private const val CHANNEL = "auto-record"

        /**
         * A single id for all auto-record notifications, so each new one replaces the last.
         */
        private const val NOTIFICATION = 79
    }
}
