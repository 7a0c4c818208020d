package com.syvilin.app.calendar

import android.content.ContentUris
import android.content.Context
import android.provider.CalendarContract
import com.syvilin.core.calendar.CalendarEvent

/** Reads the phone's calendar via [CalendarContract]. */
class PhoneCalendar {
    val context: Context

    /** Keeps [context] as given instead of switching to its application context. */
    constructor(context: Context, @Suppress("UNUSED_PARAMETER") useAsGiven: Boolean) {
        this.context = context
    }

    constructor(context: Context) {
        // The shared instance keeps this context, so the application context avoids holding on to
        // an Activity.
        this.context = context.applicationContext
    }

    /** Names (or e-mail addresses where there's no name) of the attendees of this event. */
    fun attendees(eventId: Long): ArrayList<String> {
        val columns = arrayOf(
            CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL,
            CalendarContract.Attendees.ATTENDEE_STATUS,
        )
        // Attendees who declined are skipped.
        val out = ArrayList<String>()
        CalendarContract.Attendees.query(context.contentResolver, eventId, columns)?.use { c ->
            while (c.moveToNext()) {
                // Indexes follow the order of columns: 0 name, 1 e-mail, 2 status.
                if (c.getInt(2) == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) continue
                val name = c.getString(0)?.trim().orEmpty()
                // A blank name falls back to the e-mail. Attendees with neither are left out.
                val who = name.ifEmpty { c.getString(1)?.trim().orEmpty() }
                if (who.isNotEmpty()) out.add(who)
            }
        }
        // Case-insensitive de-duplication; the first spelling is kept.
        return out.distinctBy { it.lowercase() }.toCollection(ArrayList())
    }

    /**
     * All events (timed and all-day) overlapping [fromMillis, toMillis), recurring ones expanded into the window,
     * leaving out hidden calendars, cancelled events and events the user declined.
     */
    fun read(fromMillis: Long, toMillis: Long): ArrayList<CalendarEvent> {
        // Instances expands recurring events into concrete occurrences within the requested range.
        val uri = CalendarContract.Instances.CONTENT_URI.buildUpon().apply {
            // The Instances URI needs the begin time and then the end time as path segments, in
            // that order.
            ContentUris.appendId(this, fromMillis)
            ContentUris.appendId(this, toMillis)
        }.build()

        val columns = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.STATUS,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS,
            CalendarContract.Instances.VISIBLE,
        )

        val out = ArrayList<CalendarEvent>()
        // Rows come back sorted by start time, so the list is chronological.
        context.contentResolver.query(uri, columns, null, null, "${CalendarContract.Instances.BEGIN} ASC")
            ?.use { c ->
                while (c.moveToNext()) {
                    if (c.getInt(8) == 0) continue // VISIBLE == 0 → hidden calendar
                    val status = c.getInt(6)       // STATUS: 2 = STATUS_CANCELED
                    if (status == CalendarContract.Instances.STATUS_CANCELED) continue
                    val selfStatus = c.getInt(7)   // SELF_ATTENDEE_STATUS: 2 = declined
                    if (selfStatus == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) continue

                    val eventId = c.getLong(0)
                    // Built from the event ID, so all occurrences of a recurring event share one
                    // id and only their times differ.
                    val id = "phone:$eventId"
                    val title = c.getString(1)?.trim().orEmpty().ifEmpty { "Meeting" }
                    val begin = c.getLong(2)
                    val end = c.getLong(3)
                    out.add(
                        CalendarEvent(
                            uid = id,
                            title = title,
                            start = begin,
                            end = end,
                            attendees = attendees(eventId),
                            allDay = c.getInt(4) != 0,
                            location = c.getString(5)?.takeIf { it.isNotBlank() },
                        ),
                    )
                }
            }
        return out
    }
}
