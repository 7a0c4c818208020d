package com.syvilin.core.calendar

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A minimal calendar event record. */
@Serializable
data class CalendarEvent(
    val uid: String,
    val title: String,
    val start: Long,
    val end: Long,
    val attendees: List<String> = emptyList(),
    val allDay: Boolean = false,
    val location: String? = null,
) {
    /** The first web link in [location], where calendars put the video-call address; it opens with "Join". */
    @Transient
    val meetingUrl: String? = location?.let { Regex("""https?://\S+""").find(it)?.value }
}
