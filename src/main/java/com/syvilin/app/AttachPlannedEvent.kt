package com.syvilin.app

import com.syvilin.core.calendar.CalendarEvent

private suspend fun AppContainer.attachPlannedEvent(
    planned: CalendarEvent?,
        meetingId: String,
    ) {
        // Prefer the planned event; fall back to a live lookup when there is none.
        val event = planned ?: calendar.eventNow()
        // When neither source gives an event, nothing is attached to the meeting.
        event?.let { pipeline.attachCalendarEvent(meetingId, it) }
    }

/**
 * The recording hook's coroutine: attaches the event the schedule is [starting] (or the one on now)
 * to the new recording [meetingId].
 */
internal suspend fun runRecorderCoroutine(c: AppContainer, meetingId: String, starting: CalendarEvent?) =
    c.attachPlannedEvent(starting, meetingId)
