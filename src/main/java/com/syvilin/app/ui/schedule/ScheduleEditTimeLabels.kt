/*
 * Two labels show the start and end of a schedule as text, reading each time from a State so the
 * label recomposes when that time changes.
 */
package com.syvilin.app.ui.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The caller's formatter sets the pattern; for example, HH:mm with 09:30 shows From 09:30.
 */
@Composable
private fun RowScope.FromTimeLabel(fmt: DateTimeFormatter, time: State<LocalTime>) {
    Text("From ${time.value.format(fmt)}")
}

@Composable
private fun RowScope.ToTimeLabel(fmt: DateTimeFormatter, time: State<LocalTime>) {
    Text("To ${time.value.format(fmt)}")
}
