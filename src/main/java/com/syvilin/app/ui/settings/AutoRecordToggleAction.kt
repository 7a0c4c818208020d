package com.syvilin.app.ui.settings

import androidx.lifecycle.viewModelScope
import com.syvilin.core.calendar.CalendarEvent
import kotlinx.coroutines.launch

/** Action that excludes [event] from auto-recording. */
internal fun skipAutoRecordAction(model: SettingsViewModel, event: CalendarEvent): () -> Unit =
    { model.viewModelScope.launch { model.skipAutoRecord(event) } }

/** Action that puts [event] back under auto-recording. */
internal fun unskipAutoRecordAction(model: SettingsViewModel, event: CalendarEvent): () -> Unit =
    { model.viewModelScope.launch { model.unskipAutoRecord(event) } }
