package com.syvilin.app.ui.settings

import com.syvilin.core.calendar.CalendarEvent

internal suspend fun SettingsViewModel.skipAutoRecord(event: CalendarEvent) {
    container.autoRecorder.skip(event.uid + "@" + event.start, event.end)
}
