package com.syvilin.app.ui.settings

import com.syvilin.core.calendar.CalendarEvent

private suspend fun SettingsViewModel.skipAutoRecord(event: CalendarEvent) {
    container.autoRecorder.skip(event.uid + "@" + event.start, event.end)
}
