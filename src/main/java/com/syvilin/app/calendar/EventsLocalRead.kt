package com.syvilin.app.calendar

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.calendar.CalendarEvent

/** Reads phone-calendar events from 12 hours before [now] to 24 hours after it; empty without calendar permission or on error. */
class EventsLocalRead(
    private val service: CalendarService,
    private val now: Long,
) {
    operator fun invoke(): List<CalendarEvent> {
        val phone = service.phone
        // The window is 36 hours: with now at 12:00 it runs from 00:00 that day to 12:00 the next
        // day.
        val from = now - 12 * 60 * 60 * 1000L
        val to = now + 24 * 60 * 60 * 1000L
        return if (ContextCompat.checkSelfPermission(phone.context, Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Errors are logged, not thrown, so callers always get a list.
            try { phone.read(from, to) } catch (e: Exception) { AppLog.w("Phone calendar: couldn't read events: ${e.message}"); emptyList() }
        } else emptyList()
    }
}
