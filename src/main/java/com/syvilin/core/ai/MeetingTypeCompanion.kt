/*
 * Guesses a meeting's type by matching its lowercased titles against MeetingType.PATTERNS, falling
 * back to GENERAL; also exposes MeetingType's serializer.
 */
package com.syvilin.core.ai

import com.syvilin.core.model.Meeting
import kotlinx.serialization.KSerializer

/** Regex-based guess of a meeting's [MeetingType] from its titles. */
object MeetingTypeCompanion {
    fun guess(meeting: Meeting): MeetingType {
        // The meeting title counts only when autoTitle is false.
        val haystack = listOfNotNull(meeting.calendarEvent?.title, meeting.title.takeIf { !meeting.autoTitle })
            .joinToString(" ")
            .lowercase()
        // The first matching pattern wins, so list order settles overlaps.
        return MeetingType.PATTERNS.firstOrNull { it.second.containsMatchIn(haystack) }?.first
            ?: MeetingType.GENERAL
    }

    fun serializer(): KSerializer<MeetingType> = MeetingType.serializer()
}
