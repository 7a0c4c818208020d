package com.syvilin.app.ui.schedule

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.syvilin.app.AppContainer
import com.syvilin.app.appContainer
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.calendar.ScheduledRecording.Repeat
import com.syvilin.core.projects.Project
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Reminder lead times offered, in minutes before the start. */
val REMINDERS: List<Int> = listOf(5, 10, 15, 30)

/** Which dialog the editor shows. */
enum class Picking { DATE, FROM, TO, UNTIL }

/** The editor for one scheduled recording; a null or unknown [id] makes a new one. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleEditScreen(id: String?, onBack: () -> Unit) {
    val container: AppContainer = appContainer()
    val vm: ScheduleEditViewModel = viewModel(
        factory = viewModelFactory { initializer { ScheduleEditViewModel(container, id ?: "") } },
    )
    val context = LocalContext.current
    val zone = ZoneId.systemDefault()
    val initial = vm.initial
    val first = remember { Instant.ofEpochMilli(initial.start).atZone(zone) }
    val title = remember { mutableStateOf(initial.title) }
    val picking = remember { mutableStateOf<Picking?>(null) }
    val repeat = remember { mutableStateOf(initial.repeat) }
    val date = remember { mutableStateOf(first.toLocalDate()) }
    val from = remember { mutableStateOf(first.toLocalTime()) }
    val to = remember { mutableStateOf(Instant.ofEpochMilli(initial.end).atZone(zone).toLocalTime()) }
    val days = remember { mutableStateOf(initial.days.toSet()) }
    val until = remember { mutableStateOf(initial.untilDate) }
    val type = remember { mutableStateOf(initial.type) }
    val formatId = remember { mutableStateOf(initial.formatId) }
    val projectId = remember { mutableStateOf(initial.projectId) }
    val people = remember { mutableStateOf(initial.expectedSpeakers) }
    val remind = remember { mutableStateOf(initial.remindMinutes) }
    val agenda = remember { mutableStateOf(initial.agenda) }
    val enabled = remember { mutableStateOf(initial.enabled) }
    val confirmDelete = remember { mutableStateOf(false) }
    val askPermissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    // An end time not after the start means the meeting runs past midnight.
    val start = LocalDateTime.of(date.value, from.value)
    val end = LocalDateTime.of(if (to.value.isAfter(from.value)) date.value else date.value.plusDays(1), to.value)
    val startMs = start.atZone(zone).toInstant().toEpochMilli()
    val endMs = end.atZone(zone).toInstant().toEpochMilli()
    // Only a one-off can be in the past: a repeating schedule moves on to its next occurrence.
    val past = repeat.value == Repeat.NONE && startMs < System.currentTimeMillis()
    val noDays = repeat.value == Repeat.CUSTOM && days.value.isEmpty()
    val endsBeforeStart = repeat.value != Repeat.NONE && until.value?.isBefore(date.value) == true
    val timeFormat = remember { DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT) }

    Scaffold(
        topBar = {
            ScheduleEditTopBar(
                vm, initial, startMs, endMs, context, onBack, askPermissions, past, noDays, endsBeforeStart,
                title, repeat, days, type, formatId, people, remind, agenda, enabled, projectId, until,
            )
        },
    ) { padding ->
        ScheduleEditScreenBody(
            start, end, past, noDays, endsBeforeStart, vm, title, picking, repeat, date, timeFormat, from, to,
            days, until, type, formatId, projectId, people, remind, agenda, enabled, confirmDelete,
        )(padding)
    }

    when (val p = picking.value) {
        Picking.DATE, Picking.UNTIL -> DateDialog(
            initial = if (p == Picking.UNTIL) until.value ?: date.value else date.value,
            onDismiss = { picking.value = null },
            onPick = {
                if (p == Picking.UNTIL) until.value = it else date.value = it
                picking.value = null
            },
        )
        Picking.FROM, Picking.TO -> TimeDialog(
            title = if (p == Picking.FROM) "Starts at" else "Ends at",
            initial = if (p == Picking.FROM) from.value else to.value,
            onDismiss = { picking.value = null },
            onPick = {
                if (p == Picking.FROM) from.value = it else to.value = it
                picking.value = null
            },
        )
        null -> {}
    }

    if (confirmDelete.value) {
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text("Delete “" + initial.title.ifBlank { "Scheduled recording" } + "”?") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete.value = false
                    vm.delete(onBack)
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text("Cancel") } },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateDialog(initial: LocalDate, onDismiss: () -> Unit, onPick: (LocalDate) -> Unit) {
    val state = rememberDatePickerState(
        initialSelectedDateMillis = initial.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                // The picker's millis are UTC midnight, so the day is read in UTC.
                state.selectedDateMillis?.let { onPick(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()) }
                    ?: onDismiss()
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    ) {
        DatePicker(state = state)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimeDialog(title: String, initial: LocalTime, onDismiss: () -> Unit, onPick: (LocalTime) -> Unit) {
    val state = rememberTimePickerState(initial.hour, initial.minute)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { TimePicker(state = state) },
        confirmButton = { TextButton(onClick = { onPick(LocalTime.of(state.hour, state.minute)) }) { Text("OK") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** A small section title in the editor. */
@Composable
fun Label(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall)
}

/** A line of help under a field. */
@Composable
fun Hint(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

fun repeatLabel(how: Repeat): String = how.label

/**
 * The notes format: Auto (no type, no format), a built-in meeting type, or a custom format.
 * [onPick] gets the type and the format id together; one of them is always null.
 */
@Composable
fun FormatPicker(
    type: MeetingType?,
    formatId: String?,
    formats: List<CustomFormat>,
    onPick: (MeetingType?, String?) -> Unit,
) {
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) {
            Text(formats.find { it.id == formatId }?.name ?: type?.label ?: "Auto")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            DropdownMenuItem(text = { Text("Auto") }, onClick = { open = false; onPick(null, null) })
            MeetingType.entries.forEach { t ->
                DropdownMenuItem(text = { Text(t.label) }, onClick = { open = false; onPick(t, null) })
            }
            formats.forEach { f ->
                DropdownMenuItem(text = { Text(f.name) }, onClick = { open = false; onPick(null, f.id) })
            }
        }
    }
}

/** One chip per project, plus "None". */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProjectPicker(projectId: String?, projects: List<Project>, onPick: (String?) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = projectId == null, onClick = { onPick(null) }, label = { Text("None") })
        projects.forEach { p ->
            FilterChip(selected = p.id == projectId, onClick = { onPick(p.id) }, label = { Text(p.name) })
        }
    }
}

/** How many people are expected to speak: Auto (null) or 1 to 8. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExpectedSpeakersRow(people: Int?, onChange: (Int?) -> Unit) {
    Label("Expected speakers")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = people == null, onClick = { onChange(null) }, label = { Text("Auto") })
        (1..8).forEach { n ->
            FilterChip(selected = people == n, onClick = { onChange(n) }, label = { Text("$n") })
        }
    }
}
