package com.syvilin.app.tasks

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.syvilin.app.SyviLinApp
import com.syvilin.app.MainActivity
import com.syvilin.app.R
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.ai.AppSettings
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * The Friday-afternoon nudge to write the week.
 *
 * Once a week, if there were meetings, it writes the week's recap and puts one
 * notification up with the counts of meetings, decisions and open action items.
 * Tapping it opens the recap screen.
 */
object RecapReminder {

    /** 4pm Friday. */
    private val TIME: LocalTime = LocalTime.of(16, 0)

    /**
     * Keeps the Friday reminder scheduled, or switches it off.
     *
     * Turning the recap off cancels the reminder, turning it on enqueues one;
     * a reminder that is already scheduled is kept.
     */
    fun schedule(context: Context, settings: AppSettings) {
        val work = WorkManager.getInstance(context)
        if (!settings.weeklyRecap) {
            work.cancelUniqueWork("weekly-recap")
            return
        }
        // KEEP leaves an existing schedule and its original delay untouched, so repeated calls
        // don't push the Friday run back.
        work.enqueueUniquePeriodicWork(
            "weekly-recap",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<RecapWorker>(7, TimeUnit.DAYS)
                .setInitialDelay(untilNextFriday(), TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
        )
    }

    /** Minutes from now until the next 4pm Friday; always in the future. */
    private fun untilNextFriday(now: LocalDateTime = LocalDateTime.now()): Long {
        val friday = now.toLocalDate()
            .with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY))
            .atTime(TIME)
        // On a Friday at or after 4pm, nextOrSame still lands on today, so the target moves a week
        // on. Friday 17:30 gives 9990 minutes.
        val target = if (friday.isAfter(now)) friday else friday.plusWeeks(1)
        return Duration.between(now, target).toMinutes()
    }

    internal suspend fun showRecap(context: Context) {
        val container = (context.applicationContext as SyviLinApp).container
        // Re-checked: a scheduled job can still run after the setting is switched off.
        if (!container.settings().weeklyRecap) return

        val week = LocalDate.now().with(
            TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)
        )

        // Once per week.
        val prefs = context.getSharedPreferences("weekly-recap", Context.MODE_PRIVATE)
        // Keyed by the week's Monday, so any further runs in the same week show nothing.
        if (prefs.getString("shown", null) == week.toString()) return

        // No meetings this week, nothing to recap.
        container.meetings.load()
        val meetings = container.recaps.meetingsIn(week)
        if (meetings.isEmpty()) return

        // Written now, so it is ready when the notification is tapped; if writing
        // fails, the reminder still goes up.
        val recap = try {
            container.recaps.write(week)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.w("SyviLin", "Weekly recap couldn't be written", e)
            null
        }
        // Marked before the notification checks, so a week with notifications disabled still
        // counts as shown; a cancelled run leaves it unmarked.
        prefs.edit().putString("shown", week.toString()).apply()

        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return

        // Counts every item across all entries, not the entries themselves.
        val openItems = container.recaps.openItems(week).sumOf { it.second.size }
        val head = buildString {
            append("Your week: ")
            append(count("meeting", meetings.size))
            // Decisions appear only when there are some, e.g. "Your week: 2 meetings, 1 decision,
            // 0 open action items".
            val decisions = recap?.decisions?.size ?: 0
            if (decisions > 0) append(", ").append(count("decision", decisions))
            append(", ").append(count("open action item", openItems))
        }
        val body = recap?.overview?.takeIf(String::isNotBlank)
            ?: "Tap to see the week and write its recap."

        // With a fixed request code and UPDATE_CURRENT, each week's intent replaces the previous
        // one's extras.
        val open = PendingIntent.getActivity(
            context, 1,
            Intent(context, MainActivity::class.java)
                .putExtra("com.syvilin.app.OPEN_RECAP", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val note = NotificationCompat.Builder(context, "weekly-recap")
            .setSmallIcon(R.drawable.ic_stat_mic)
            .setContentTitle(head)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // Without notification permission, notify throws, and the reminder is then dropped
        // silently.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, note)
        } catch (_: SecurityException) {
        }
    }

    private fun count(noun: String, n: Int): String =
        "$n $noun${if (n == 1) "" else "s"}"

    /**
     * One fixed ID, so a new recap replaces the previous week's notification.
     */
    private const val NOTIFICATION_ID = 78
}
