/*
 * Builds the Schedule screen's state and handles its actions. The `state` flow merges settings,
 * auto-recorder state and recorder state into one snapshot, recomputed on every emission. The
 * snapshot holds the next week of manual-schedule occurrences and calendar events, grouped by
 * local day, plus a sorted list of manual schedules. Action methods launch in `viewModelScope` and
 * write through `settingsStore.update` or the auto-recorder, and the new values come back through
 * the same flow. Occurrences are matched to skips and the active recording by a "uid@start" key.
 */
package com.syvilin.app.ui.schedule

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.app.recording.RecordingState
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.calendar.ScheduledRecording
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.syvilin.core.calendar.wanted

/**
 * State of the Schedule screen: upcoming recordings grouped under day
 * headers, plus the manual schedules.
 */
class ScheduleViewModel(
    val container: AppContainer,
) : ViewModel() {

    /** One occurrence in the upcoming list. */
    data class Upcoming(
        val event: CalendarEvent,
        val schedule: ScheduledRecording?,
        val skipped: Boolean,
        val recordingNow: Boolean,
        val format: String?,
        val paused: Boolean,
    ) {
        /**
         * Same "uid@start" form as the keys built inside `state`; `toggleSkip` passes it to the
         * auto-recorder, so all of them must stay in step.
         */
        val key: String get() = "${event.uid}@${event.start}"
    }

    /** One manual schedule row. */
    data class Entry(
        val schedule: ScheduledRecording,
        /** The next occurrence that hasn't ended yet, if any. */
        val next: CalendarEvent?,
        val repeat: String,
        val format: String?,
    )

    /**
     * `pausedUntil` is null when no pause is stored, when the stored date can't be parsed, or when
     * the date is already before today.
     */
    data class State(
        /** Upcoming occurrences grouped under a label per day. */
        val days: List<Pair<String, List<Upcoming>>>,
        val schedules: List<Entry>,
        val calendarOn: Boolean,
        val pausedUntil: LocalDate?,
    )

    /**
     * `WhileSubscribed(5_000)` keeps the combine running for five seconds after the last collector
     * leaves, so a quick screen re-entry reuses it. Until the first emission, collectors see an
     * empty state with calendar off and no pause.
     */
    val state: StateFlow<State> =
        combine(
            container.settingsStore.tags,
            container.autoRecorder.state,
            container.recorder.state,
        ) { settings, auto, rec ->
            val now = System.currentTimeMillis()
            val zone = ZoneId.systemDefault()
            val formatFor = { schedule: ScheduledRecording ->
                schedule.formatId?.let { id -> settings.customFormats.find { it.id == id }?.name }
                    ?: schedule.type?.label
            }
            /**
             * Only set while the recorder really is in `Recording`, so an active auto-recorder
             * entry alone doesn't mark an item as recording now.
             */
            val recordingKey = auto.active?.key?.takeIf { rec is RecordingState.Recording }
            val week =
                MeetingPrep.occurrences(settings.scheduledRecordings, now, now + AGENDA_WINDOW, zone)
            val scheduled =
                week.map { event ->
                    val schedule = MeetingPrep.scheduleFor(event, settings.scheduledRecordings)
                    val key = "${event.uid}@${event.start}"
                    Upcoming(
                        event = event,
                        schedule = schedule,
                        skipped = key in auto.skipped,
                        recordingNow = key == recordingKey,
                        format = schedule?.let(formatFor),
                        paused = false, // filled in below once the pause cut-off is known
                    )
                }
            // Calendar source: calendar events that haven't ended yet, when auto-record is on.
            val calendar =
                if (settings.autoRecord) {
                    // `wanted` gets a copy of the auto state with its skip map emptied, so a
                    // skipped event still passes the filter and stays listed with `skipped` set,
                    // where it can be un-skipped.
                    auto.events
                        .filter { event ->
                            event.end > now && wanted(event, settings.autoRecordWhich, auto.copy(skipped = emptyMap()))
                        }
                        .map { event ->
                            val key = "${event.uid}@${event.start}"
                            Upcoming(
                                event = event,
                                schedule = null,
                                skipped = key in auto.skipped,
                                recordingNow = key == recordingKey,
                                format = null,
                                paused = false,
                            )
                        }
                } else {
                    emptyList()
                }

            val today = LocalDate.now(zone)
            /**
             * An unparsable date gives null rather than an exception.
             */
            val paused =
                settings.recordingPausedUntil?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                    ?.takeIf { !it.isBefore(today) }
            val withPause =
                (scheduled + calendar).map { item ->
                    val until =
                        settings.recordingPausedUntil?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                    val day =
                        java.time.Instant.ofEpochMilli(item.event.start).atZone(zone).toLocalDate()
                    // An item is paused when its start day falls on or before the pause date. With
                    // a pause until Friday, Friday's items are paused and Saturday's are not.
                    item.copy(paused = until != null && !day.isAfter(until))
                }
            /**
             * Sorting comes before `groupBy`, which keeps first-seen key order, so the day groups
             * and the items inside each come out in time order.
             */
            val days =
                withPause
                    .sortedBy { it.event.start }
                    .groupBy { item ->
                        java.time.Instant.ofEpochMilli(item.event.start).atZone(zone).toLocalDate()
                    }
                    .map { (day, items) -> dayLabel(day, today) to items }
            // Manual schedules: pruned, each with its next occurrence and a
            // recurrence summary.
            val upcomingSchedules =
                MeetingPrep.pruned(settings.scheduledRecordings, now)
                    .map { schedule ->
                        val next =
                            MeetingPrep.occurrencesOf(schedule, now, now + NEXT_WINDOW, zone)
                                .firstOrNull { it.end > now }
                        Entry(
                            schedule = schedule,
                            next = next,
                            repeat = repeatSummary(schedule, Locale.getDefault(), zone),
                            format = formatFor(schedule),
                        )
                    }
                    .sortedWith(compareBy<Entry> { it.schedule.enabled.not() }.thenBy { it.schedule.start })
            State(
                days = days,
                schedules = upcomingSchedules,
                calendarOn = settings.autoRecord,
                pausedUntil = paused,
            )
        }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), State(emptyList(), emptyList(), calendarOn = false, pausedUntil = null))

    /** Skip or un-skip one occurrence now showing in the list. */
    fun toggleSkip(item: Upcoming) {
        viewModelScope.launch {
            // Skipping passes the event's end time along with the key.
            if (item.skipped) container.autoRecorder.unskip(item.key)
            else container.autoRecorder.skip(item.key, item.event.end)
        }
    }

    /** Turn a manual schedule on or off in place. */
    fun setEnabled(id: String, enabled: Boolean) {
        viewModelScope.launch {
            container.settingsStore.update { settings ->
                val current = settings.scheduledRecordings.firstOrNull { it.id == id } ?: return@update settings
                settings.copy(
                    scheduledRecordings =
                        settings.scheduledRecordings.map {
                            // The toggled schedule goes through `MeetingPrep.recomputed` before it
                            // replaces the stored entry.
                            if (it.id == id) MeetingPrep.recomputed(current.copy(enabled = enabled)) else it
                        },
                )
            }
        }
    }

    /** Hold auto-recording until this date (null resumes). */
    fun pauseUntil(day: LocalDate?) {
        viewModelScope.launch {
            // `LocalDate.toString` gives ISO-8601, which is the form `LocalDate.parse` in `state`
            // reads back. Null clears the pause.
            container.settingsStore.update { it.copy(recordingPausedUntil = day?.toString()) }
        }
    }

    fun delete(id: String) {
        viewModelScope.launch { scheduleDeleteBlock(this@ScheduleViewModel, id) }
    }

    fun microphoneGranted(): Boolean = granted(Manifest.permission.RECORD_AUDIO)

    fun calendarGranted(): Boolean = granted(Manifest.permission.READ_CALENDAR)

    /** Covers both the runtime permission (API 33+) and notifications switched off for the app. */
    fun postNotificationsGranted(): Boolean =
        NotificationManagerCompat.from(container.appContext).areNotificationsEnabled()

    /**
     * A view model cannot show the permission dialog, so this opens the app's system settings page,
     * where the microphone can be allowed.
     */
    fun requestMicrophone() {
        // `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from the application
        // context, not from an activity.
        container.appContext.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", container.appContext.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /** True when there is no pause, or its last day has gone by. */
    fun isPauseExpired(until: LocalDate?): Boolean = until == null || until.isBefore(LocalDate.now())

    private fun granted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(container.appContext, permission) == PackageManager.PERMISSION_GRANTED

    /** Clone a manual schedule; hands back the new id. */
    fun duplicate(schedule: ScheduledRecording, then: (String) -> Unit) {
        viewModelScope.launch {
            val id = UUID.randomUUID().toString()
            // A blank title stays empty instead of becoming " (copy)". Every other field, enabled
            // state included, is carried over unchanged.
            val copy = schedule.copy(id = id, title = if (schedule.title.isBlank()) "" else "${schedule.title} (copy)")
            container.settingsStore.update { it.copy(scheduledRecordings = it.scheduledRecordings + copy) }
            // The callback runs only after the settings update has returned, so the new id is
            // already stored.
            then(copy.id)
        }
    }

    private companion object {
        /**
         * Seven days in milliseconds.
         */
        const val AGENDA_WINDOW = 7L * 24 * 60 * 60 * 1000

        /** How far ahead a manual schedule's next occurrence is looked for. */
        const val NEXT_WINDOW = 8L * 24 * 60 * 60 * 1000
    }
}

/** The body of [ScheduleViewModel.delete]: removes every schedule with this id. */
internal suspend fun scheduleDeleteBlock(vm: ScheduleViewModel, id: String) {
    // Every entry with the id is removed; an unknown id leaves the list as it was.
    vm.container.settingsStore.update { settings ->
        settings.copy(scheduledRecordings = settings.scheduledRecordings.filterNot { it.id == id })
    }
}

/** Recurrence label: "Every Wednesday", "Every day", "Mon, Tue and Wed", or the repeat's own label. */
private fun repeatSummary(
    schedule: ScheduledRecording,
    locale: Locale,
    zone: ZoneId,
): String {
    // The weekday comes from the schedule's start in the given zone. WEEKLY uses it directly, and
    // CUSTOM passes it to `MeetingPrep.customDays`.
    val day = Instant.ofEpochMilli(schedule.start).atZone(zone).dayOfWeek
    return when (schedule.repeat) {
        // A one-off schedule gets an empty summary.
        ScheduledRecording.Repeat.NONE -> ""
        ScheduledRecording.Repeat.WEEKLY -> "Every ${day.getDisplayName(TextStyle.FULL, locale)}"
        ScheduledRecording.Repeat.CUSTOM -> {
            // Days are ISO weekday numbers, Monday = 1, sorted so the names read in week order.
            val days = MeetingPrep.customDays(schedule, day).sorted()
            val names = days.map { DayOfWeek.of(it).getDisplayName(TextStyle.SHORT, locale) }
            when {
                // A single chosen day gets the full name, as with WEEKLY. For example, [3] in
                // English gives "Every Wednesday".
                names.size == 1 -> "Every ${DayOfWeek.of(days.first()).getDisplayName(TextStyle.FULL, locale)}"
                // Any other count joins the short names. For example, [3, 1, 2] sorts to [1, 2, 3]
                // and gives "Mon, Tue and Wed".
                names.size == 7 -> "Every day"
                else -> names.dropLast(1).joinToString(", ") + " and " + names.last()
            }
        }
        else -> schedule.repeat.label
    }
}
