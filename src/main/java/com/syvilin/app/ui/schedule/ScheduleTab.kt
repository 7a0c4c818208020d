/*
 * Builds the schedule tab, a lazy list of permission banners, a pause card, upcoming occurrences
 * grouped by day and the user's saved schedules, all drawn from ScheduleViewModel's state flow.
 * ScheduleTab collects that state while the screen is started, works out whether calendar access
 * matters, and sends each row's actions either to the view model or to the caller's onEdit and
 * onOpenSettingsPage callbacks. Remembered local state holds the pending delete target, the
 * pause-date dialog flag and a resume counter that makes the notification banner check its grant
 * again. The smaller composables draw single parts, and dayLabel and time format dates and
 * instants in the device's zone.
 */
package com.syvilin.app.ui.schedule

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.syvilin.app.AppContainer
import com.syvilin.app.appContainer
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.calendar.ScheduledRecording
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Short localized time style, shared by time() at the bottom; as a top-level value it is built
 * once, not on every recomposition.
 */
val TIME: DateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

@Composable
fun ScheduleTab(
    onEdit: (ScheduleViewModel.Entry) -> Unit,
    onOpenSettingsPage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The container is read on each composition, but the factory's initializer runs only when no
    // ScheduleViewModel exists yet for this owner; later compositions get the same instance back.
    val container: AppContainer = appContainer()
    val vm: ScheduleViewModel = viewModel(
        factory = viewModelFactory { initializer { ScheduleViewModel(container) } },
    )
    // Each new state emission recomposes the tab; collection pauses while the lifecycle is below
    // STARTED.
    val ui by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // A non-null value opens the delete confirmation at the end of this function; setting it back
    // to null closes it.
    var deleteTarget by remember { mutableStateOf<ScheduledRecording?>(null) }
    // Set by the pause card's button and cleared by either outcome of PauseUntilDialog.
    var showPauseUntil by remember { mutableStateOf(false) }
    // Bumped on resume and on return from the settings page so the banners
    // re-read the grant state.
    var resumeCount by remember { mutableIntStateOf(0) }
    // With a null key the effect is not restarted; its body runs on every ON_RESUME, and nothing
    // needs undoing on pause, so the cleanup block is empty.
    LifecycleResumeEffect(null) {
        resumeCount++
        onPauseOrDispose { }
    }
    // The activity result itself is ignored; only the return from settings matters, and it bumps
    // resumeCount.
    val settingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { resumeCount++ }
    // Calendar "allow access" is needed whenever anything could actually run:
    // calendar following on, or at least one standalone schedule enabled.
    val standaloneActive = ui.schedules.any { it.schedule.enabled }
    // For example, with calendar following off but one enabled schedule, calendarNeeded is still
    // true, so the calendar banner and pause card still appear.
    val calendarNeeded = ui.calendarOn || standaloneActive

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Shown while the view model reports no microphone grant; the button asks the view model
        // to request it.
        item {
            AnimatedVisibility(visible = !vm.microphoneGranted()) {
                Allow(
                    message = "Scheduled recordings need the microphone — allow access so they can run (reminders still show a tap-to-record notification)",
                    onAction = { vm.requestMicrophone() },
                )
            }
        }
        // The button opens the system notification settings for this app's package through
        // settingsLauncher, so coming back recomputes notifyGranted.
        item {
            // Re-read whenever the screen resumes.
            val notifyGranted = remember(resumeCount) { vm.postNotificationsGranted() }
            AnimatedVisibility(visible = !notifyGranted) {
                Allow(
                    message = "Notifications are off — scheduled recordings can't tell you they ran, and scheduled-call reminders will be invisible (allow them in system settings)",
                    onAction = {
                        settingsLauncher.launch(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName),
                        )
                    },
                )
            }
        }
        item {
            // Both conditions must hold: with calendar following off and no enabled schedule, the
            // banner stays hidden even without the grant.
            AnimatedVisibility(visible = calendarNeeded && !vm.calendarGranted()) {
                Allow(
                    message = if (ui.calendarOn)
                        "Allow calendar access to follow your calendar"
                    else
                        "Allow calendar access for scheduled recordings",
                    onAction = { onOpenSettingsPage("calendar") },
                )
            }
        }
        // The pause card appears only when something could run, which is the same condition that
        // gates the calendar banner.
        if (calendarNeeded) item {
            // A pause date the view model reports as expired counts as no pause, so the card
            // offers a new pause instead of showing a stale date.
            val pausedUntil = if (vm.isPauseExpired(ui.pausedUntil)) null else ui.pausedUntil
            PauseCard(
                until = pausedUntil,
                onResume = { vm.pauseUntil(null) },
                onPauseUntil = { showPauseUntil = true },
            )
        }

        // Scheduled occurrences always show; calendar events are in the list only while the
        // calendar is followed.
        if (ui.days.isNotEmpty()) {
            item { Heading("Upcoming") }
            // Each day adds a label item followed by one row per occurrence. Only rows backed by a
            // schedule open the editor; calendar-only rows have a null schedule and do nothing on
            // edit.
            ui.days.forEach { (day, up) ->
                item { Text(day, style = MaterialTheme.typography.labelLarge) }
                // Each occurrence's uid@start key is unique, as LazyColumn requires.
                items(up, key = { "up-" + it.key }) { u ->
                    UpcomingRow(
                        upcoming = u,
                        onSkip = { vm.toggleSkip(u) },
                        onEdit = { u.schedule?.let { onEdit(ScheduleViewModel.Entry(it, u.event, "", u.format)) } },
                    )
                }
            }
        }

        // The heading below is always added, so the section shows even when the list is empty.
        val list = ui.schedules
        item { Heading("Mon planning") }
        if (list.isEmpty()) {
            item {
                Text(
                    "Aucun record planifié. Créez un planning pour enregistrer à la volée à une heure choisie, ou activez le suivi du calendrier.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(vertical = 16.dp),
                )
            }
        } else {
            // Keyed by schedule id, so ids must be unique across the list or LazyColumn rejects
            // the duplicate key.
            items(list, key = { it.schedule.id }) { entry ->
                ScheduleCard(
                    entry = entry,
                    onClick = { onEdit(entry) },
                    onToggle = { vm.setEnabled(entry.schedule.id, it) },
                    onDelete = { deleteTarget = entry.schedule },
                    // The copy opens in the editor.
                    onDuplicate = { vm.duplicate(entry.schedule) { id -> onEdit(entry.copy(schedule = entry.schedule.copy(id = id))) } },
                )
            }
        }
    }

    // Drawn outside the LazyColumn as a dialog; picking a day saves the pause first and then
    // closes the dialog.
    if (showPauseUntil) {
        PauseUntilDialog(
            onDismiss = { showPauseUntil = false },
            onPick = { day ->
                vm.pauseUntil(day)
                showPauseUntil = false
            },
        )
    }

    // The title falls back to "Planning" when the schedule's title is blank; confirm deletes by id
    // and clears the target, while dismiss or cancel only clears it.
    deleteTarget?.let { s ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("Supprimer « ${s.title.ifBlank { "Planning" }} » ?") },
            text = { Text("Cette action est définitive.") },
            confirmButton = {
                TextButton(onClick = {
                    vm.delete(s.id)
                    deleteTarget = null
                }) { Text("Supprimer") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Annuler") } },
        )
    }
}

/**
 * Banner row: the message takes weight(1f) so long text wraps, while the button keeps its own
 * width at the end.
 */
@Composable
fun Allow(message: String, onAction: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(message, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        OutlinedButton(onClick = onAction, modifier = Modifier.padding(start = 8.dp)) { Text("ALLOW") }
    }
}

/**
 * The heading semantics let screen readers jump between sections.
 */
@Composable
fun Heading(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier
            .padding(top = 8.dp)
            .semantics { heading() },
    )
}

/**
 * A non-null until means paused: tertiary container color, the end date and a resume button. A
 * null value shows the prompt and a button that opens the date dialog.
 */
@Composable
fun PauseCard(
    until: LocalDate?,
    onResume: () -> Unit,
    onPauseUntil: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (until != null) MaterialTheme.colorScheme.tertiaryContainer
            else MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                val title = if (until != null) "Planification en pause" else "Pause"
                Text(title, style = MaterialTheme.typography.titleMedium)
                // The "d MMMM" pattern gives the day number and full month name in the default
                // locale.
                Text(
                    if (until != null) "Jusqu'au ${until.format(DateTimeFormatter.ofPattern("d MMMM"))}"
                    else "Choisir une date jusqu'à laquelle mettre en pause",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            if (until != null) {
                TextButton(onClick = onResume) { Text("Reprendre") }
            } else {
                TextButton(onClick = onPauseUntil) { Text("Mettre en pause") }
            }
        }
    }
}

/**
 * The date picker works in UTC-midnight millis, so both the initial value and the read-back use
 * ZoneOffset.UTC; a local zone here could shift the day by one.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun PauseUntilDialog(onDismiss: () -> Unit, onPick: (LocalDate) -> Unit) {
    // Default to a week out; only days after today can be picked.
    val today = LocalDate.now()
    // If today is the 10th, the 17th is preselected.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = today.plusDays(7)
            .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        selectableDates = object : SelectableDates {
            // The picker calls this for each day it shows to decide whether it can be chosen.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // For example, with today on the 10th, the 10th itself is disabled and the 11th is
                // the first selectable day.
                val d = Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate()
                return d.isAfter(today)
            }
        },
    )
    // Confirming with no selection closes the dialog instead of calling onPick.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { millis ->
                    // The pause includes the selected day.
                    onPick(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate())
                } ?: onDismiss()
            }) { Text("Mettre en pause") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuler") } },
    ) {
        // Without the mode toggle, only the calendar grid is offered and not text entry.
        DatePicker(state = state, showModeToggle = false)
    }
}

/**
 * The whole card opens the editor; the duplicate, delete and switch controls sit at its end and
 * handle their own taps.
 */
@Composable
fun ScheduleCard(
    entry: ScheduleViewModel.Entry,
    onClick: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onDuplicate: () -> Unit,
) {
    val schedule = entry.schedule
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "Edit", onClick = onClick),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(schedule.title.ifBlank { "Planning" }, style = MaterialTheme.typography.titleSmall)
                // Next occurrence, recurrence and format, the parts there are.
                val next = entry.next?.let {
                    // The day comes from MeetingPrep.date in the system zone and is labeled
                    // relative to today, giving for example "Tomorrow" followed by the start and
                    // end times.
                    dayLabel(MeetingPrep.date(it.start, ZoneId.systemDefault()), LocalDate.now()) + ", " + time(it.start) + "–" + time(it.end)
                }
                // Missing parts drop out: with no next occurrence and a blank repeat text, only
                // the format remains, with no stray separators.
                Text(
                    listOfNotNull(next, entry.repeat.ifBlank { null }, entry.format).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            TextButton(onClick = onDuplicate) { Text("Dupliquer") }
            TextButton(onClick = onDelete) { Text("Supprimer") }
            // The checked value comes from the schedule, so the switch shows the new position only
            // once the view model's state reflects the change.
            Switch(checked = schedule.enabled, onCheckedChange = onToggle)
        }
    }
}

@Composable
fun UpcomingRow(
    upcoming: ScheduleViewModel.Upcoming,
    onSkip: () -> Unit,
    onEdit: () -> Unit,
) {
    // Only occurrences backed by a schedule are clickable and get the schedule icon; the rest are
    // calendar events.
    val fromSchedule = upcoming.schedule != null
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (fromSchedule) Modifier.clickable(onClickLabel = "Edit", onClick = onEdit) else Modifier),
    ) {
        Row(
            Modifier.padding(start = 16.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon priority is recording now, then skipped, then the source; the label follows the
            // same order, so the content description always matches the icon drawn.
            val icon = when {
                upcoming.recordingNow -> Icons.Filled.FiberManualRecord
                upcoming.skipped -> Icons.Filled.EventBusy
                fromSchedule -> Icons.Filled.Schedule
                else -> Icons.Filled.Event
            }
            val label = when {
                upcoming.recordingNow -> "Recording now"
                upcoming.skipped -> "Won't be recorded"
                fromSchedule -> "Scheduled recording"
                else -> "Calendar meeting"
            }
            // The icon is tinted with the error color while recording and the primary color
            // otherwise.
            Icon(
                icon,
                label,
                Modifier.size(20.dp),
                tint = if (upcoming.recordingNow) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(12.dp))
            // The column takes the free width, so the button stays at the end and long titles wrap.
            Column(Modifier.weight(1f)) {
                // Struck through when skipped or paused.
                Text(
                    upcoming.event.title,
                    style = MaterialTheme.typography.titleSmall,
                    textDecoration = if (upcoming.skipped || upcoming.paused) TextDecoration.LineThrough else null,
                )
                // Null parts are dropped; "paused" shows only when not also skipped.
                val details = listOfNotNull(
                    time(upcoming.event.start) + "–" + time(upcoming.event.end),
                    if (fromSchedule) null else "from your calendar",
                    upcoming.format,
                    if (upcoming.recordingNow) "recording now" else null,
                    if (upcoming.skipped) "won't record" else null,
                    if (upcoming.paused && !upcoming.skipped) "paused" else null,
                ).joinToString(" · ")
                Text(details, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Hidden while recording or paused; a skipped occurrence keeps it, to record it after all.
            if (!upcoming.recordingNow && !upcoming.paused) {
                // The same button toggles both ways through onSkip; its label shows the action the
                // next tap will take.
                TextButton(onClick = onSkip) { Text(if (upcoming.skipped) "Record it" else "Don't record") }
            }
        }
    }
}

/**
 * Compares against the today passed in, so callers decide the reference day; a day two or more
 * days away, or in the past, shows the full weekday, day number and month name.
 */
internal fun dayLabel(day: LocalDate, today: LocalDate): String = when (day) {
    today -> "Today"
    today.plusDays(1) -> "Tomorrow"
    else -> day.format(DateTimeFormatter.ofPattern("EEEE d MMMM"))
}

/**
 * Converts epoch millis to the device's default zone and formats them with TIME, so the same
 * instant can show a different clock time after a zone change.
 */
internal fun time(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(TIME)
