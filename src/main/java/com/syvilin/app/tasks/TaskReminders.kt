package com.syvilin.app.tasks

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.syvilin.app.SyviLinApp
import com.syvilin.app.MainActivity
import com.syvilin.app.R
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.tasks.ActionItems
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.TimeUnit

/**
 * Sends one daily digest notification — at the user's chosen hour — listing the day's
 * overdue and due-today action items, tapping which opens straight to Action items.
 * Best-effort, daily only, suppressed when there's nothing due or notifications are off.
 */
object TaskReminders {
    private const val PREFS = "task-reminders"
    private const val UNIQUE = "task-digest"
    private const val NOTIFICATION_ID = 77

    /** (Re)schedules the daily digest per settings. Cancels it when reminders are off. */
    @JvmStatic
    fun schedule(context: Context, settings: AppSettings) {
        val wm = WorkManager.getInstance(context)
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!settings.taskReminders) {
            wm.cancelUniqueWork(UNIQUE)
            // Clearing the stored hour means the next enable never matches it and always enqueues
            // fresh work.
            prefs.edit().remove("hour").apply()
            return
        }

        val hour = settings.reminderHour.coerceIn(0, 23)
        val request = PeriodicWorkRequestBuilder<TaskDigestWorker>(24, TimeUnit.HOURS)
            .setInitialDelay(minutesUntil(hour), TimeUnit.MINUTES)
            .build()
        // The stored hour tells whether the queued work already targets this hour. If unchanged,
        // KEEP leaves the running schedule alone. Otherwise the work is replaced so the new
        // initial delay takes effect.
        val policy = if (prefs.getInt("hour", -1) == hour) ExistingPeriodicWorkPolicy.KEEP
                     else ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
        wm.enqueueUniquePeriodicWork(UNIQUE, policy, request)
        prefs.edit().putInt("hour", hour).apply()
    }

    private fun minutesUntil(hour: Int): Long {
        val now = LocalDateTime.now()
        val target = now.toLocalDate().atTime(LocalTime.of(hour, 0))
        // A target equal to now counts as passed. For example, at 09:30 with hour 8 the next run
        // is tomorrow 08:00, 1350 minutes away.
        val next = if (target.isAfter(now)) target else target.plusDays(1)
        // Partial minutes are truncated: from 09:30:40 to 10:00 gives 29.
        return Duration.between(now, next).toMinutes()
    }

    /** Posts the digest if due and not already shown today. */
    internal suspend fun showDigest(context: Context) {
        val app = context.applicationContext as SyviLinApp
        val container = app.container
        if (!container.settings().taskReminders) return

        val today = LocalDate.now()
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The stored date stops a second run on the same day from posting again.
        if (prefs.getString("shown", null) == today.toString()) return

        // Make sure meetings are loaded before reading their tasks.
        container.meetings.load()
        val digest = ActionItems.digest(container.meetings.all(), today)
        // The date is recorded before the empty and notifications-enabled checks, so a skipped day
        // is not retried.
        prefs.edit().putString("shown", today.toString()).apply() // once per day, even if empty

        val total = digest.overdue.size + digest.dueToday.size
        if (total == 0) return
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return

        val title = buildString {
            val parts = listOfNotNull(
                digest.overdue.size.takeIf { it > 0 }?.let { "$it overdue" },
                digest.dueToday.size.takeIf { it > 0 }?.let { "$it due today" },
            )
            // For 2 overdue and 1 due today this gives "2 overdue, 1 due today action items".
            append(parts.joinToString(", ").replaceFirstChar { it.uppercase() })
            append(" action item" + if (total == 1) "" else "s")
        }
        val lines = (digest.overdue + digest.dueToday)
            .map { it.item.task + (it.item.owner?.let { o -> " — $o" } ?: "") }

        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java)
                .putExtra("com.syvilin.app.OPEN_TASKS", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, "reminders")
            .setSmallIcon(R.drawable.ic_stat_mic)
            .setContentTitle(title)
            .setContentText(lines.first())
            // with, not apply: Style has a member apply(builder) that a lambda would be passed to.
            .setStyle(with(NotificationCompat.InboxStyle()) {
                setBigContentTitle(title)
                lines.take(6).forEach { addLine(it) }
                // The inbox shows at most six lines. With nine items the summary reads "+3 more".
                if (lines.size > 6) setSummaryText("+${lines.size - 6} more")
                this
            })
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) { /* posting not permitted */ }
    }
}
