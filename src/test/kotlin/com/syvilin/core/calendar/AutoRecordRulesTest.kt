/*
 * Checks the auto-record rules. decide turns the events, the current time, the saved state and the
 * recorder's mode into a single Decision, and nextWake picks the next time worth waking for.
 * MeetingPrep.occurrences expands a repeating schedule into events inside a window. Times are
 * minutes from zero, with a 10–40 minute event and a 60–90 minute event.
 */
package com.syvilin.core.calendar

import java.time.ZoneOffset
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class AutoRecordRulesTest {
    /**
     * One minute in milliseconds.
     */
    private val min = 60_000L
    private val all = AutoRecord.Which.ALL
    private val standup = CalendarEvent("phone:1", "Standup", start = 10 * min, end = 40 * min)
    private val review = CalendarEvent("phone:2", "Review", start = 60 * min, end = 90 * min)
    private val idle = AutoRecord.State()

    @Test fun eventStartingNowStartsAndItsEndStops() {
        // At the event's start, with nothing recording, the decision is to start that event.
        assertEquals(AutoRecord.Decision.Start(standup), decide(listOf(standup), 10 * min, all, idle, AutoRecord.Recorder.IDLE))
        // The state records the active event's end, key, meeting id and title, as the recorder
        // would after starting it.
        val running = idle.copy(active = AutoRecord.Active(standup.end, key(standup), "m1", standup.title))
        assertEquals(AutoRecord.Decision.Nothing, decide(listOf(standup), 39 * min, all, running, AutoRecord.Recorder.AUTO))
        // At 39 minutes the recording goes on; at exactly 40, the event's end, it stops. The end
        // time itself therefore counts as over.
        assertEquals(AutoRecord.Decision.Stop, decide(listOf(standup), 40 * min, all, running, AutoRecord.Recorder.AUTO))
    }

    @Test fun dontRecordSkipsTheEvent() {
        // A skipped entry maps the event's key to its end. While that entry stands, the event's
        // own start yields Nothing.
        val skipped = idle.copy(skipped = mapOf(key(standup) to standup.end))
        assertEquals(AutoRecord.Decision.Nothing, decide(listOf(standup), 10 * min, all, skipped, AutoRecord.Recorder.IDLE))
    }

    @Test fun nextAlarmIsTheNextWantedStart() {
        val skipped = idle.copy(skipped = mapOf(key(standup) to standup.end))
        // From time 0 the skipped event at 10 minutes is passed over, so the wake time is the next
        // event's start at 60 minutes.
        assertEquals(review.start, nextWake(listOf(standup, review), 0L, all, skipped, AutoRecord.Recorder.IDLE))
    }

    @Test fun weeklyScheduleYieldsItsNextOccurrence() {
        // Monday 2 June 2025, 10:00 UTC, weekly; asked from the Tuesday after.
        val first = ZonedDateTime.of(2025, 6, 2, 10, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli()
        val weekly = ScheduledRecording("s1", "1:1", first, first + 30 * min, ScheduledRecording.Repeat.WEEKLY)
        // The window starts one day after the first start and runs for eight days.
        val from = first + 24 * 60 * min
        val next = MeetingPrep.occurrences(listOf(weekly), from, from + 8 * 24 * 60 * min, ZoneOffset.UTC).first()
        // The first occurrence in that window is the one seven days after the first start.
        assertEquals(first + 7 * 24 * 60 * min, next.start)
        // Occurrence ids are the schedule id prefixed with app:.
        assertEquals("app:s1", next.uid)
    }
}
