package com.syvilin.core.calendar

import com.syvilin.core.model.Meeting
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Calendar events derived from scheduled recordings, plus their reminders.
 */
object MeetingPrep {

    /** An event with its people and the last meeting, if any. */
    class Prep(
        event: CalendarEvent,
        people: ArrayList<Any?>,
        lastMeeting: Meeting?,
    ) {
        val event: CalendarEvent = event
        val people: ArrayList<Any?> = people
        val lastMeeting: Meeting?

        init {
            this.lastMeeting = lastMeeting
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Prep) return false
            return event == other.event &&
                people == other.people &&
                lastMeeting == other.lastMeeting
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + people.hashCode()
            result = 31 * result + (lastMeeting?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "Prep(event=$event, people=$people, lastMeeting=$lastMeeting)"
    }

    /** Occurrences of the enabled schedules that overlap [from, to), sorted by start. */
    fun occurrences(
        schedules: List<ScheduledRecording>,
        from: Long,
        to: Long,
        zone: ZoneId,
    ): List<CalendarEvent> {
        val enabled = schedules.filter { it.enabled }
        val out = ArrayList<CalendarEvent>()
        for (it in enabled) {
            out.addAll(occurrencesOf(it, from, to, zone))
        }
        // sortedBy is stable, so occurrences with the same start keep the order of the schedules
        // list.
        return out.sortedBy { it.start }
    }

    /**
     * Occurrences of one schedule that overlap [from, to). `one-time` schedules occur at their own
     * date/time; repeating ones occur whenever the recurrence matches a local date at [zone],
     * stepping day by day at the scheduled local time.
     */
    fun occurrencesOf(
        schedule: ScheduledRecording,
        from: Long,
        to: Long,
        zone: ZoneId,
    ): ArrayList<CalendarEvent> {
        // An end before the start is clamped to zero length rather than producing a negative
        // duration.
        val duration = (schedule.end - schedule.start).coerceAtLeast(0L)
        val starts: List<Long> = if (schedule.repeat == ScheduledRecording.Repeat.NONE) {
            listOf(schedule.start)
        } else {
            val time = Instant.ofEpochMilli(schedule.start).atZone(zone)
            // Start a day before the window, but not before the first occurrence.
            var day = date(from, zone).minusDays(1)
            val firstDay = time.toLocalDate()
            if (day.isBefore(firstDay)) day = firstDay
            val last = date(to, zone)
            val collected = ArrayList<Long>()
            while (!day.isAfter(last)) {
                val firstDow = time.dayOfWeek
                val dow = day.dayOfWeek
                val matches = when (schedule.repeat) {
                    ScheduledRecording.Repeat.DAILY -> true
                    ScheduledRecording.Repeat.WEEKDAYS ->
                        dow != DayOfWeek.SATURDAY && dow != DayOfWeek.SUNDAY
                    ScheduledRecording.Repeat.WEEKLY -> dow == firstDow
                    ScheduledRecording.Repeat.CUSTOM ->
                        customDays(schedule, firstDow).contains(dow.value)
                    ScheduledRecording.Repeat.NONE -> false
                }
                if (matches) {
                    // java.time moves a local time that falls in a daylight-saving gap forward,
                    // and in an overlap it takes the earlier offset.
                    collected.add(day.atTime(time.toLocalTime()).atZone(zone).toInstant().toEpochMilli())
                }
                day = day.plusDays(1)
            }
            collected
        }
        // untilDate only bounds repeating schedules, and it is inclusive: an occurrence dated on
        // untilDate itself is kept.
        val until = schedule.untilDate.takeIf { schedule.repeat != ScheduledRecording.Repeat.NONE }
        val events = ArrayList<CalendarEvent>()
        for (s in starts) {
            // Half-open overlap test. With from = 1000, a start of 900 and duration 100 ends
            // exactly at 1000 and is skipped.
            if (s + duration <= from || s >= to) continue
            if (until != null && date(s, zone).isAfter(until)) continue
            events.add(
                CalendarEvent(
                    "app:${schedule.id}",
                    schedule.title.ifBlank { "Scheduled recording" },
                    s,
                    s + duration,
                    emptyList(),
                    false,
                    null,
                ),
            )
        }
        return events
    }

    /**
     * Drops one-time schedules that ended more than a day before [now], and recurring ones
     * whose `untilDate` lies before the day of `now` minus one day.
     */
    fun pruned(
        schedules: List<ScheduledRecording>,
        now: Long = System.currentTimeMillis(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): ArrayList<ScheduledRecording> {
        val kept = ArrayList<ScheduledRecording>()
        for (s in schedules) {
            val live = if (s.repeat == ScheduledRecording.Repeat.NONE) {
                // One-time rows are kept until a day after their end.
                s.end > now - 24L * 60 * 60 * 1000
            } else {
                val until = s.untilDate
                // A recurring schedule survives while its untilDate is on or after the local date
                // 24 hours before now.
                until == null || !until.isBefore(date(now - 24L * 60 * 60 * 1000, zone))
            }
            if (live) kept.add(s)
        }
        return kept
    }

    /**
     * [schedule] with a repeating schedule's first occurrence moved up to the next one that hasn't ended, so a
     * schedule switched back on counts from [now]. Custom days are written out first, so the moved anchor keeps them.
     */
    fun recomputed(
        schedule: ScheduledRecording,
        now: Long = System.currentTimeMillis(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): ScheduledRecording {
        if (schedule.repeat == ScheduledRecording.Repeat.NONE || schedule.end > now) return schedule
        val anchorDow = Instant.ofEpochMilli(schedule.start).atZone(zone).dayOfWeek
        val fixed = if (schedule.repeat == ScheduledRecording.Repeat.CUSTOM) {
            schedule.copy(days = customDays(schedule, anchorDow))
        } else schedule
        val next = occurrencesOf(fixed, now, now + 8L * 24 * 60 * 60 * 1000, zone).firstOrNull { it.end > now }
            ?: return fixed
        return fixed.copy(start = next.start, end = next.end)
    }

    /** The custom weekdays to match: the chosen set, else the anchor day-of-week. */
    fun customDays(schedule: ScheduledRecording, firstDow: DayOfWeek): List<Int> {
        // Out-of-range values and duplicates are dropped. The numbers follow DayOfWeek.value, so 1
        // is Monday and 7 is Sunday.
        val chosen = schedule.days.filter { it in 1..7 }.distinct()
        return chosen.ifEmpty { listOf(firstDow.value) }
    }

    fun date(epochMillis: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(epochMillis).atZone(zone).toLocalDate()

    /**
     * The reminder time for [event], or null when there is none. Only events whose uid starts
     * with `app:` and whose schedule has [ScheduledRecording.remindMinutes] > 0 get one.
     */
    fun reminderAt(event: CalendarEvent, schedules: List<ScheduledRecording>): Long? {
        val schedule = scheduleFor(event, schedules) ?: return null
        // Zero or negative lead means no reminder. For example, a 10:00 start with 15 minutes
        // gives 09:45.
        val lead = schedule.remindMinutes.takeIf { it > 0 } ?: return null
        return event.start - lead * 60_000L
    }

    /** The [ScheduledRecording] behind an `app:`-prefixed [CalendarEvent], or null. */
    fun scheduleFor(event: CalendarEvent, schedules: List<ScheduledRecording>): ScheduledRecording? {
        val uid = event.uid
        if (!uid.startsWith("app:")) return null
        // If ids repeat, the first matching schedule wins.
        return schedules.firstOrNull { "app:${it.id}" == uid }
    }
}
