package com.syvilin.app.processing

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.syvilin.app.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Keeps the app running while [MeetingJobs] has work in flight: a `dataSync` foreground service
 * whose notification shows the work, stopping itself once no job is left.
 */
class ProcessingService : LifecycleService() {

    /** The collector of the jobs' state, launched at most once per service instance. */
    private var observer: Job? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // startForegroundService() promised a timely startForeground(), even when there is
        // nothing left to do.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(null, null), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        val jobs = jobs
        if (jobs == null) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        if (observer == null) {
            observer = lifecycleScope.launch {
                combine(jobs.active, jobs.appStep) { active, step -> active to step }.collect { (active, step) ->
                    if (active.isEmpty()) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    } else {
                        getSystemService(NotificationManager::class.java)
                            .notify(NOTIFICATION_ID, notification(step.first, step.second))
                    }
                }
            }
        }
        return START_NOT_STICKY
    }

    /** The ongoing notification: the app-level [step] with its [progress] when one runs, else meeting processing. */
    private fun notification(step: String?, progress: Int?): Notification {
        val tapIntent = PendingIntent.getActivity(
            this, 0,
            packageManager.getLaunchIntentForPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, "recording")
            .setSmallIcon(R.drawable.ic_stat_mic)
            .setContentTitle(step ?: "Processing meeting")
            .setContentText(if (step == null) "Transcribing and writing the notes…" else progress?.let { "$it%" })
            .setProgress(100, progress ?: 0, progress == null)
            .setContentIntent(tapIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        private const val NOTIFICATION_ID = 43

        /** The jobs this service keeps alive; set by [MeetingJobs] before it starts the service. */
        @Volatile
        internal var jobs: MeetingJobs? = null
    }
}
