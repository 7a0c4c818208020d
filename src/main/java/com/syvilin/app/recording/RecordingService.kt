/*
 * Runs a foreground service that keeps a meeting recording going and shows its progress in one
 * ongoing notification. Intents carrying the ACTION_* strings arrive in onStartCommand. Pause,
 * resume, stop and bookmark are forwarded to the container's recorder. Start posts the
 * notification, takes a wake lock and asks the recorder to begin capture. A collector on the
 * recorder's state drives the rest: Finishing starts a second collector that follows the meeting's
 * status into the progress bar, and Idle releases the headset session and wake lock and stops the
 * service. The notification's buttons send the same actions back to this service.
 */
package com.syvilin.app.recording

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.syvilin.app.AppContainer
import com.syvilin.app.SyviLinApp
import com.syvilin.app.MainActivity
import com.syvilin.app.R
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.transcript.TranscriptFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Keeps a meeting recording alive when the screen turns off or the app leaves
 * the foreground. Audio capture is owned by [RecordingManager]; this service
 * holds a partial wake lock and runs as a `microphone` foreground service.
 *
 * The service owns no DI graph of its own: it reaches the [AppContainer]
 * through the application.
 */
class RecordingService : LifecycleService() {

    /**
     * Looked up on every access by casting the application, so the service works only when the
     * application is a SyviLinApp.
     */
    private val container: AppContainer
        get() = (application as SyviLinApp).container

    /**
     * The collector of recorder state, launched at most once per service instance; lifecycleScope
     * cancels it on destroy.
     */
    private var observer: Job? = null
    /**
     * Non-null only while a Finishing state is being mirrored into the notification; replaced or
     * cancelled on every later state change.
     */
    private var stepObserver: Job? = null
    /**
     * Null when headset bookmarks are off or when creating HeadsetButtons threw.
     */
    private var headset: HeadsetButtons? = null
    /**
     * Null whenever the service holds no lock; every teardown path releases it and resets it to
     * null.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Every recognised action returns inside its branch, so the code after this when runs only
        // for a null intent or an unknown action.
        when (intent?.action) {
            ACTION_START -> {
                running = this
                // startForegroundService() promised a timely startForeground(),
                // even when the recording cannot begin.
                val notification = buildNotification(
                    RecordingState.Recording(""),
                    detail = null,
                    progress = null,
                )
                // FOREGROUND_SERVICE_TYPE_MICROPHONE exists only from Android R; older releases
                // get 0, meaning no declared type.
                val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                } else {
                    0
                }
                ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
                // PARTIAL_WAKE_LOCK (CPU on, screen can be off). A lock that is
                // still held is kept.
                if (wakeLock?.isHeld != true) {
                    val wl = getSystemService(PowerManager::class.java).newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "SyviLin:meeting",
                    ).apply {
                        // Not reference counted, so one release() frees the lock no matter how
                        // many times it was acquired.
                        setReferenceCounted(false)
                        // Cap the wake lock at 6 hours so a missed Stop doesn't
                        // pin the CPU forever.
                        acquire(6L * 60L * 60L * 1000L)
                    }
                    wakeLock = wl
                }

                // Hand the pending meeting to the recorder, which starts the
                // AudioCaptureEngine. If nothing can be captured, tear down.
                val ok = container.recorder.beginCapture()
                // Teardown mirrors the Idle path in observeFinishing, except there is no step
                // collector to cancel yet.
                if (!ok) {
                    releaseHeadset()
                    wakeLock?.let { lock -> if (lock.isHeld) lock.release() }
                    wakeLock = null
                    // Removes the notification that startForeground just posted, so a failed start
                    // leaves nothing behind.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    return START_NOT_STICKY
                }

                // Once-per-service observer of the recorder's state.
                if (observer == null) {
                    // distinctUntilChangedBy on the class means only transitions such as Recording
                    // to Finishing reach observeFinishing; pause and elapsed-time updates within
                    // Recording are dropped here.
                    observer = lifecycleScope.launch {
                        container.recorder.state
                            .distinctUntilChangedBy { it::class }
                            .collect { observeFinishing(it) }
                    }
                }
                // Headset buttons only when the user opts in. Every failure is
                // "no headset buttons", never a crash.
                if (container.settings().headsetBookmarks && headset == null) {
                    // If the constructor throws, headset stays null and the next ACTION_START
                    // tries again.
                    headset = runCatching {
                        HeadsetButtons(this) { bookmarkNow() }
                    }.getOrNull()
                }
                return START_NOT_STICKY
            }
            ACTION_PAUSE -> {
                // Pause and stop only change the recorder; the notification and teardown follow
                // from the state collector.
                container.recorder.setPaused(true)
                return START_NOT_STICKY
            }
            ACTION_RESUME -> {
                container.recorder.setPaused(false)
                // Take the headset buttons back after resuming.
                headset?.claimButtons()
                return START_NOT_STICKY
            }
            ACTION_STOP -> {
                container.recorder.stop()
                return START_NOT_STICKY
            }
            ACTION_BOOKMARK -> {
                // The same path the headset callback uses.
                bookmarkNow()
                return START_NOT_STICKY
            }
        }
        // A missing or unknown action never starts a recording. Unless one is
        // already live, there is nothing worth keeping this service around for.
        if (container.recorder.state.value == RecordingState.Idle) {
            releaseHeadset()
            wakeLock?.let { lock -> if (lock.isHeld) lock.release() }
            wakeLock = null
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    /** Adds a bookmark and refreshes the notification so it is visibly acknowledged. */
    private fun bookmarkNow() {
        lifecycleScope.launch {
            // A null bookmark from the recorder ends the coroutine without touching the
            // notification.
            val note = container.recorder.bookmark() ?: return@launch
            // The acknowledgement is posted only while recording; during Finishing or Idle the
            // bookmark, if any, is not shown.
            val recording =
                container.recorder.state.value as? RecordingState.Recording ?: return@launch
            val stamp = TranscriptFormatter.timestamp(note.atMs)
            getSystemService(NotificationManager::class.java).notify(
                NOTIFICATION_ID,
                buildNotification(recording, "Bookmarked $stamp", progress = null),
            )
        }
    }

    private suspend fun observeFinishing(state: RecordingState) {
        when (state) {
            is RecordingState.Recording -> {
                // Nothing to do while recording; teardown waits for Idle.
            }
            RecordingState.Idle -> {
                // Cancelled first so a late step update cannot re-post the notification after it
                // is removed below.
                stepObserver?.cancel()
                stepObserver = null
                releaseHeadset()
                wakeLock?.let { lock -> if (lock.isHeld) lock.release() }
                wakeLock = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            is RecordingState.Finishing -> {
                // Mirror the meeting's current step into the foreground
                // notification's progress bar.
                stepObserver?.cancel()
                stepObserver = lifecycleScope.launch {
                    container.meetings.observe(state.meetingId)
                        .map { meeting ->
                            if (meeting == null) return@map null
                            val progress = when (meeting.status) {
                                MeetingStatus.TRANSCRIBING, MeetingStatus.ANALYZING -> {
                                    val total = meeting.audioSeconds
                                    val text = meeting.transcriptText
                                    if (total != null && total > 0 && !text.isNullOrEmpty()) {
                                        // Progress is transcript length as a percent of audio
                                        // seconds, capped at 99. Example: 300 characters over 600
                                        // seconds gives 300*100/600 = 50; 1000 characters gives
                                        // 166, shown as 99.
                                        minOf(99, (text.length * 100 / total).toInt())
                                    } else {
                                        null
                                    }
                                }
                                else -> null
                            }
                            // The label and percentage are paired so distinctUntilChanged reposts
                            // the notification only when either one changes.
                            meeting.status.label to progress
                        }
                        .distinctUntilChanged()
                        .collect { step ->
                            if (step == null) return@collect
                            getSystemService(NotificationManager::class.java).notify(
                                NOTIFICATION_ID,
                                buildNotification(
                                    state,
                                    detail = step.first,
                                    progress = step.second,
                                ),
                            )
                        }
                }
            }
        }
    }

    /** What the live service notification shows for [state]. */
    private fun buildNotification(state: RecordingState, detail: String? = null, progress: Int? = null): Notification {
        // Tapping the notification opens MainActivity; SINGLE_TOP reuses an instance already at
        // the top of the task.
        val tapIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Posts on the "recording" channel; ongoing so the user cannot swipe it away, and alerting
        // only on the first post so later updates stay silent.
        val builder = NotificationCompat.Builder(this, "recording")
            .setSmallIcon(R.drawable.ic_stat_mic)
            .setContentIntent(tapIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)

        when (state) {
            is RecordingState.Recording -> {
                builder
                    .setContentTitle(if (state.paused) "Recording paused" else "Recording meeting")
                    .setContentText(
                        detail
                            ?: state.interruption?.let { "Paused by $it: nothing is recorded until it's over" }
                            ?: "Live transcription is running"
                    )
                    .setUsesChronometer(!state.paused)
                    .setWhen(System.currentTimeMillis() - state.elapsedMs)
                // Paused shows Resume; recording shows Pause and Bookmark; Stop is added in both
                // cases.
                if (state.paused) {
                    builder.addAction(
                        0, "Resume",
                        serviceIntent(ACTION_RESUME, 1),
                    )
                } else {
                    builder.addAction(
                        0, "Pause",
                        serviceIntent(ACTION_PAUSE, 2),
                    )
                    builder.addAction(
                        0, "Bookmark",
                        serviceIntent(ACTION_BOOKMARK, 4),
                    )
                }
                builder.addAction(
                    0, "Stop",
                    serviceIntent(ACTION_STOP, 3),
                )
            }
            is RecordingState.Finishing -> {
                builder
                    .setContentTitle("Processing meeting")
                    .setContentText(detail?.let { d -> if (progress == null) "$d…" else "$d · $progress%" }
                        ?: "Finishing the transcript…")
                    .setProgress(100, progress ?: 0, progress == null)
            }
            // Idle gets a bare title; the service stops when it sees Idle.
            RecordingState.Idle -> builder.setContentTitle("SyviLin")
        }
        return builder.build()
    }

    companion object {
        /**
         * These strings are matched in onStartCommand and reused by serviceIntent for the
         * notification buttons.
         */
        const val ACTION_START = "com.syvilin.app.START"
        const val ACTION_PAUSE = "com.syvilin.app.PAUSE"
        const val ACTION_RESUME = "com.syvilin.app.RESUME"
        const val ACTION_STOP = "com.syvilin.app.STOP"
        const val ACTION_BOOKMARK = "com.syvilin.app.BOOKMARK"

        private const val NOTIFICATION_ID = 42

        /** The running service, whose notification [start] keeps up to date. */
        @Volatile private var running: RecordingService? = null

        /** What the notification last showed, so it is re-posted only when that changes. */
        @Volatile private var shown: Any? = null

        /**
         * Brings the running service's notification in line with the recording that began at
         * [startedAtMillis]: paused or not, silenced or not.
         */
        fun start(context: Context, startedAtMillis: Long) {
            val service = running ?: return
            val state = service.container.recorder.state.value as? RecordingState.Recording ?: return
            val key = Triple(startedAtMillis, state.paused, state.interruption)
            if (key == shown) return
            shown = key
            context.getSystemService(NotificationManager::class.java)
                .notify(NOTIFICATION_ID, service.buildNotification(state))
        }

        /** Ends the service and its notification once the recorder is idle. */
        fun stop(context: Context) {
            shown = null
            context.stopService(Intent(context, RecordingService::class.java))
        }
    }

    /**
     * Repeats the teardown for a service destroyed without passing through Idle; releasing twice
     * is avoided by the isHeld check and the null reset.
     */
    override fun onDestroy() {
        if (running === this) running = null
        releaseHeadset()
        wakeLock?.let { if (it.isHeld) it.release() }
        wakeLock = null
        super.onDestroy()
    }

    /** Deactivates and releases the headset media session, ignoring failures. */
    private fun releaseHeadset() {
        // Failures while releasing are swallowed, and headset is cleared either way so later calls
        // do nothing.
        headset?.let { h ->
            runCatching {
                h.session.isActive = false
                h.session.release()
            }
        }
        headset = null
    }

    /**
     * Each action has its own request code. FLAG_UPDATE_CURRENT refreshes any existing
     * PendingIntent for the same request rather than creating a duplicate.
     */
    private fun serviceIntent(action: String, requestCode: Int): PendingIntent {
        return PendingIntent.getService(
            this,
            requestCode,
            Intent(this, RecordingService::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}

/** The meeting's recorded length in whole seconds; null until it is known. */
private val Meeting.audioSeconds: Long?
    get() = (durationMs / 1000).takeIf { it > 0 }

/** The transcript so far as one text. */
private val Meeting.transcriptText: String
    get() = segments.joinToString(" ") { it.text }

/** The step a finishing meeting is at, as the notification names it. */
private val MeetingStatus.label: String
    get() = when (this) {
        MeetingStatus.RECORDING -> "Recording"
        MeetingStatus.TRANSCRIBING -> "Transcribing"
        MeetingStatus.ANALYZING -> "Generating insights"
        MeetingStatus.READY -> "Ready"
        MeetingStatus.ERROR -> "Needs attention"
    }
