package com.syvilin.app.ui.settings

import com.syvilin.core.calendar.CalendarEvent

/** Action that excludes [event] from auto-recording. */
internal fun skipAutoRecordAction(model: SettingsViewModel, event: CalendarEvent): () -> Unit =
    { model.skipAutoRecord(event) }

/** Action that puts [event] back under auto-recording. */
internal fun unskipAutoRecordAction(model: SettingsViewModel, event: CalendarEvent): () -> Unit =
    { model.unskipAutoRecord(event) }
