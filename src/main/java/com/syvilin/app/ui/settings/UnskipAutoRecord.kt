/*
 * Clears the auto-record skip for one event, keyed by its uid and start.
 */
package com.syvilin.app.ui.settings

import com.syvilin.core.calendar.CalendarEvent

suspend fun SettingsViewModel.unskipAutoRecord(event: CalendarEvent) {
    container.autoRecorder.unskip("${event.uid}@${event.start}")
}
