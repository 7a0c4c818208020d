package com.syvilin.app.backup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.syvilin.app.SyviLinApp
import com.syvilin.app.MainActivity
import com.syvilin.app.R
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.backup.BackupEvery
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/** Runs an automatic backup once the configured interval has passed and posts a notification if it fails. */
class AutoBackupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * Settings, the last backup time and the clock are all read once at the start, so every check
     * below uses the same snapshot.
     */
    override suspend fun doWork(): Result {
        val c = (applicationContext as SyviLinApp).container
        val s = c.settings()
        val every = s.backupEvery
        val last = c.backups.auto.value.lastAt
        val now = System.currentTimeMillis()

        if (every == BackupEvery.OFF) return Result.success()
        // A backup counts as due up to two hours before the full interval has passed.
        val interval = every.days * 24L * 60 * 60 * 1000
        // A lastAt of 0 or less means no automatic backup yet, so it is due at once. With a 1-day
        // interval it is due after 22 hours: 86,400,000 − 7,200,000 ms.
        val due = last <= 0 || now - last >= interval - 2 * 60 * 60 * 1000
        if (!due) return Result.success()

        c.meetings.load()
        c.notes.load()
        try {
            c.backups.autoBackUp()
        } catch (e: CancellationException) {
            // Rethrown so a stopped worker isn't caught below and reported to the user as a failed
            // backup.
            throw e
        } catch (e: BackupManager.BusyException) {
            // The backup manager is busy; try again later.
            return Result.retry()
        } catch (e: Exception) {
            // Any other failure: tell the user and don't retry.
            val context = applicationContext
            val message = e.message ?: "The automatic backup failed."
            val manager = context.getSystemService(NotificationManager::class.java)
            // Creating a channel that already exists doesn't reset the user's settings for it, so
            // this runs on every failure.
            val channel = NotificationChannel("backups", "Backups", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "When an automatic backup couldn't be made"
            manager.createNotificationChannel(channel)
            val open = PendingIntent.getActivity(
                context,
                40,
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val notification = NotificationCompat.Builder(context, "backups")
                .setSmallIcon(R.drawable.ic_stat_mic)
                .setContentTitle("Automatic backup failed")
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message + " Check Settings \u2192 Data & storage."))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            try {
                // The fixed ID 81 makes a later failure replace the earlier notification instead
                // of adding another. Without notification permission, posting can throw; the work
                // still ends normally.
                NotificationManagerCompat.from(context).notify(81, notification)
            } catch (_: SecurityException) {
            }
            return Result.success()
        }
        return Result.success()
    }

    companion object {
        /**
         * Keeps the worker enqueued to run once per backup interval while automatic backups are on
         * (a changed interval updates it in place), and cancels it when they are off.
         */
        fun apply(context: Context, settings: AppSettings) {
            val work = WorkManager.getInstance(context)
            if (settings.backupEvery == BackupEvery.OFF) {
                work.cancelUniqueWork("auto-backup")
                return
            }
            work.enqueueUniquePeriodicWork(
                "auto-backup",
                ExistingPeriodicWorkPolicy.UPDATE,
                PeriodicWorkRequestBuilder<AutoBackupWorker>(settings.backupEvery.days.toLong(), TimeUnit.DAYS).build(),
            )
        }
    }
}
