package com.syvilin.app.ui.tasks

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syvilin.core.calendar.ScheduledRecording
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The two date chips: one selected while no date is set (clicking clears
 * [date]) and one selected once a date is set (clicking asks for the picker
 * via [showPicker]).
 */
@Composable
fun FlowRowScope.TasksDateChips(
    date: MutableState<LocalDate?>,
    showPicker: MutableState<Boolean>,
) {
    // Clicking this chip only clears the date. It never opens the picker.
    FilterChip(
        selected = date.value == null,
        onClick = remember { { date.value = null } },
        label = { Text("No date") },
    )
    // Once a date is set, clicking reopens the picker rather than clearing the date. The label
    // shows LocalDate.toString(), which is ISO yyyy-MM-dd.
    FilterChip(
        selected = date.value != null,
        onClick = remember { { showPicker.value = true } },
        label = { Text(date.value?.toString() ?: "Pick date") },
    )
}

/**
 * Button label for the picked date, rendered as a long local date and
 * prefixed with "Starting " when the recording repeats.
 */
@Composable
fun RowScope.TasksDateLabel(
    repeat: ScheduledRecording.Repeat,
    date: LocalDate,
) {
    // Weekday and month names come from the default locale. "Starting " is added for every repeat
    // except NONE.
    Text(
        (if (repeat != ScheduledRecording.Repeat.NONE) "Starting " else "") +
            date.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy")),
    )
}
