package com.syvilin.core.calendar

import kotlinx.serialization.Serializable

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
)
