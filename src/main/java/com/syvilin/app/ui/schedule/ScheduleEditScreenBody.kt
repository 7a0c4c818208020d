/*
 * Draws the form for creating or editing a scheduled recording as one scrolling column of fields.
 * Every editable value lives in a MutableState that the caller owns and passes in. Each control
 * reads its state's value and writes it back, so the caller sees every edit. Derived facts such as
 * start, end, past, noDays and endsBeforeStart are worked out by the caller and only displayed
 * here, never checked again. Date and time dialogs and delete confirmation are only requested, by
 * setting pickingState or confirmDeleteState; this body shows no dialog of its own.
 */
package com.syvilin.app.ui.schedule

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.calendar.ScheduledRecording
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Holds only references: the derived flags as plain values, and shared MutableStates that the
 * caller also reads, so writes here are visible to it at once. Because invoke reads each state's
 * value, changing any of them recomposes the affected controls.
 */
internal class ScheduleEditScreenBody(
    private val start: LocalDateTime,
    private val end: LocalDateTime,
    private val past: Boolean,
    private val noDays: Boolean,
    private val endsBeforeStart: Boolean,
    private val vm: ScheduleEditViewModel,
    private val titleState: MutableState<String>,
    private val pickingState: MutableState<Picking?>,
    private val repeatState: MutableState<ScheduledRecording.Repeat>,
    private val dateState: MutableState<LocalDate>,
    private val timeFormat: DateTimeFormatter,
    private val fromState: MutableState<LocalTime>,
    private val toState: MutableState<LocalTime>,
    private val daysState: MutableState<Set<Int>>,
    private val untilState: MutableState<LocalDate?>,
    private val typeState: MutableState<MeetingType?>,
    private val formatIdState: MutableState<String?>,
    private val projectIdState: MutableState<String?>,
    private val peopleState: MutableState<Int?>,
    private val remindState: MutableState<Int>,
    private val agendaState: MutableState<String>,
    private val enabledState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<Boolean>
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Modifier order matters: the outer padding and imePadding shrink the viewport first, and
        // the 16.dp padding comes after verticalScroll, so it sits inside the scrolled content
        // rather than around the viewport.
        Column(
            // Scrolls and stays above the keyboard.
            modifier = Modifier.padding(padding)
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            OutlinedTextField(
                value = titleState.value,
                onValueChange = { titleState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Meeting title") },
                placeholder = { Text("Weekly team sync") },
                singleLine = true
            )
            Label("When")
            OutlinedButton(
                onClick = { pickingState.value = Picking.DATE },
                modifier = Modifier.fillMaxWidth()
            ) {
                // A one-off schedule shows its date alone; a repeating one prefixes "Starts"
                // because dateState then holds the first occurrence. Enum entries are singletons,
                // so === works as equality here.
                if (repeatState.value === ScheduledRecording.Repeat.NONE) {
                    Text(DateTimeFormatter.ofPattern("EEE, d MMMM").format(dateState.value))
                } else {
                    Text("Starts " + DateTimeFormatter.ofPattern("EEE, d MMMM").format(dateState.value))
                }
            }
            // Time.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each time button only sets pickingState; the chosen time comes back through
                // fromState or toState. Weight 1 on both splits the row evenly.
                OutlinedButton(
                    onClick = { pickingState.value = Picking.FROM },
                    modifier = Modifier.weight(1.0f)
                ) {
                    Text(timeFormat.format(fromState.value))
                }
                OutlinedButton(
                    onClick = { pickingState.value = Picking.TO },
                    modifier = Modifier.weight(1.0f)
                ) {
                    Text(timeFormat.format(toState.value))
                }
            }
            // Span between the caller's start and end. For example, 95 minutes gives "1 h 35 min
            // long", 120 gives "2 h 0 min long" and 45 gives "45 min long".
            val minutes = Duration.between(start, end).toMinutes()
            Hint(
                (if (minutes >= 60L) "${minutes / 60L} h ${minutes % 60L} min" else "$minutes min") + " long"
            )
            // Only a warning; nothing here stops a past time from being kept.
            if (past) {
                Text(
                    "That time has already passed.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Repeat.
            Label("Repeat")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One chip per Repeat entry, in declaration order; exactly one is selected because
                // selection compares with the single repeatState value.
                ScheduledRecording.Repeat.entries.forEach { how ->
                    FilterChip(
                        selected = how === repeatState.value,
                        onClick = {
                            // Custom starts from the weekday of the first meeting.
                            if (how === ScheduledRecording.Repeat.CUSTOM && repeatState.value !== ScheduledRecording.Repeat.CUSTOM) {
                                // The reset happens only when switching into CUSTOM from another
                                // mode. Tapping CUSTOM again while it is already selected keeps
                                // the days the user picked.
                                daysState.value = setOf(ScheduledRecording.dayOf(dateState.value.dayOfWeek))
                            }
                            repeatState.value = how
                        },
                        label = { Text(repeatLabel(how)) }
                    )
                }
            }
            if (repeatState.value === ScheduledRecording.Repeat.CUSTOM) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // ORDER sets the display order of the day numbers. Tapping a day toggles it in
                    // the set, so a day can never appear twice. The set may become empty, and that
                    // case is left to the caller's noDays flag.
                    ScheduledRecording.ORDER.forEach { day ->
                        FilterChip(
                            selected = daysState.value.contains(day),
                            onClick = {
                                daysState.value = if (daysState.value.contains(day)) daysState.value - day else daysState.value + day
                            },
                            label = { Text(ScheduledRecording.shortName(day)) }
                        )
                    }
                }
                if (noDays) {
                    Text(
                        "Choose at least one day.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Shown only for repeating schedules. Switching back to NONE hides the section but
            // does not clear untilState.
            if (repeatState.value !== ScheduledRecording.Repeat.NONE) {
                Label("Ends")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // "Never" is represented by a null end date.
                    FilterChip(
                        selected = untilState.value == null,
                        onClick = { untilState.value = null },
                        label = { Text("Never") }
                    )
                    // Tapping always opens the date picker, even when a date is already set, so it
                    // also serves to change that date. The label shows LocalDate's ISO
                    // year-month-day text.
                    FilterChip(
                        selected = untilState.value != null,
                        onClick = { pickingState.value = Picking.UNTIL },
                        label = { Text(untilState.value?.toString() ?: "On a date") }
                    )
                }
                // endsBeforeStart comes from the caller; it is shown as a message and does not
                // block anything here.
                if (endsBeforeStart) {
                    Text(
                        "The end date is before the first day.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            HorizontalDivider()
            // Notes format.
            Label("Notes format")
            // The callback writes the meeting type and the format id together, so the two states
            // always come from the same selection.
            FormatPicker(
                typeState.value,
                formatIdState.value,
                vm.customFormats,
                { type, id ->
                    typeState.value = type
                    // Written right after the type so both reflect the same pick within one
                    // callback.
                    formatIdState.value = id
                }
            )
            Hint("The sections the summary is written with. Auto guesses from the meeting's name.")
            // Project, for recordings that belong to one.
            if (!vm.projects.isEmpty()) {
                Label("Project")
                ProjectPicker(
                    projectIdState.value,
                    vm.projects,
                    { projectIdState.value = it }
                )
                Hint("The recordings go in this project, with its decisions and open actions.")
            }
            // How many speak, so the right lines group into speakers.
            ExpectedSpeakersRow(
                peopleState.value,
                { peopleState.value = it }
            )
            Hint("Knowing how many people take part helps tell their voices apart.")
            // Gentle nudges on the day.
            Label("Remind me")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One reminder at most: a tap picks that preset, and tapping the picked one again
                // turns the reminder off (0).
                REMINDERS.forEach { minutes ->
                    FilterChip(
                        selected = remindState.value == minutes,
                        onClick = {
                            remindState.value = if (remindState.value == minutes) 0 else minutes
                        },
                        label = { Text("$minutes min") }
                    )
                }
            }
            // What to note beyond the format.
            OutlinedTextField(
                value = agendaState.value,
                onValueChange = { agendaState.value = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp),
                singleLine = false,
                label = { Text("Agenda for the AI") },
                placeholder = { Text("Topics to cover, questions to answer, things to flag.") }
            )
            // The whole row is the toggle target with Role.Switch, so tapping the text flips
            // enabledState as well.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .toggleable(
                        value = enabledState.value,
                        role = Role.Switch,
                        onValueChange = { enabledState.value = it }
                    )
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the text take the free width and pushes the switch to the end of
                // the row.
                Column(modifier = Modifier.weight(1.0f)) {
                    Text("Record", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Turn off to pause this schedule without deleting it.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // A null onCheckedChange makes the switch display-only. Input is handled by the
                // row's toggleable, which avoids a second toggle and gives accessibility services
                // a single switch node.
                Switch(
                    checked = enabledState.value,
                    onCheckedChange = null
                )
            }
            // Only existing schedules can be deleted. The button merely raises confirmDeleteState
            // and leaves the actual deletion to whoever watches that state.
            if (!vm.isNew) {
                TextButton(onClick = { confirmDeleteState.value = true }) {
                    Text("Delete schedule", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
