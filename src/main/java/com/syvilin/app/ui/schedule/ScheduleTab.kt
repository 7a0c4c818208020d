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
import com.syvilin.core.calendar.ScheduledRecording
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

val TIME: DateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

@Composable
fun ScheduleTab(
    onEdit: (ScheduleViewModel.Entry) -> Unit,
    onOpenSettingsPage: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val container: AppContainer = appContainer()
    // The factory runs only when no ScheduleViewModel exists yet, so a container captured on a
    // later recomposition is not used.
    val vm: ScheduleViewModel = viewModel(
        factory = viewModelFactory { initializer { ScheduleViewModel(container) } },
    )
    val ui by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    var deleteTarget by remember { mutableStateOf<ScheduledRecording?>(null) }
    var showPauseUntil by remember { mutableStateOf(false) }
    // Bumped on resume and on return from the settings page so the banners
    // re-read the grant state.
    var resumeCount by remember { mutableIntStateOf(0) }
    // With a null key the effect stays for the whole composition and bumps the counter on every
    // resume, including the first.
    LifecycleResumeEffect(null) {
        resumeCount++
        onPauseOrDispose { }
    }
    // Returning from the notification settings page also bumps the counter, so the banner reflects
    // a grant made there.
    val settingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { resumeCount++ }
    // Calendar "allow access" is needed whenever anything could actually run:
    // calendar following on, or at least one standalone schedule enabled.
    val standaloneActive = ui.schedules.any { it.schedule.enabled }
    val calendarNeeded = ui.calendarOn || standaloneActive

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            // This grant is read on every recomposition rather than keyed to resume.
            AnimatedVisibility(visible = !vm.microphoneGranted()) {
                Allow(
                    message = "Scheduled recordings need the microphone — allow access so they can run (reminders still show a tap-to-record notification)",
                    onAction = { vm.requestMicrophone() },
                )
            }
        }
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
            // The banner only shows when something could run and calendar access is missing.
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
        // The pause card is hidden when nothing could run. An expired pause shows as null, which
        // offers a new pause instead of Resume.
        if (calendarNeeded) item {
            val pausedUntil = if (vm.isPauseExpired(ui.calendarPausedUntil)) null
            else Instant.ofEpochMilli(ui.calendarPausedUntil).atZone(ZoneId.systemDefault()).toLocalDate()
            PauseCard(
                until = pausedUntil,
                onResume = { vm.resumeCalendar() },
                onPauseUntil = { showPauseUntil = true },
            )
        }

        if (ui.calendarOn) {
            val up = ui.upcoming
            if (up.isNotEmpty()) {
                item { Heading("Upcoming") }
                // Rows without a schedule are keyed by position, so their keys move when the list
                // shifts. Schedule ids must not repeat across rows, because LazyColumn rejects
                // duplicate keys.
                itemsIndexed(up, key = { i, u -> u.schedule?.id ?: "virtual-$i" }) { _, u ->
                    UpcomingRow(
                        upcoming = u,
                        onSkip = { vm.skip(u) },
                        onEdit = { u.schedule?.let { onEdit(ScheduleViewModel.Entry(it, u.sub)) } },
                    )
                }
            }
        }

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
            // Schedule ids double as item keys and must be unique within the list.
            items(list, key = { it.schedule.id }) { entry ->
                ScheduleCard(
                    entry = entry,
                    onClick = { onEdit(entry) },
                    onToggle = { vm.togglePersonal(entry.schedule) },
                    onDelete = { deleteTarget = entry.schedule },
                    onEdit = { onEdit(entry) },
                )
            }
        }
    }

    if (showPauseUntil) {
        PauseUntilDialog(
            onDismiss = { showPauseUntil = false },
            onPick = { millis ->
                vm.pauseUntil(millis)
                showPauseUntil = false
            },
        )
    }

    // The target schedule is held until confirm or dismiss. Both paths clear it, which closes the
    // dialog.
    deleteTarget?.let { s ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text("Supprimer « ${s.name.ifBlank { "Planning" }} » ?") },
            text = { Text("Cette action est définitive.") },
            confirmButton = {
                TextButton(onClick = {
                    vm.delete(s)
                    deleteTarget = null
                }) { Text("Supprimer") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("Annuler") } },
        )
    }
}

@Composable
fun Allow(message: String, onAction: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The weight lets the message wrap while the button keeps its full width.
        Text(message, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        OutlinedButton(onClick = onAction, modifier = Modifier.padding(start = 8.dp)) { Text("ALLOW") }
    }
}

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

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun PauseUntilDialog(onDismiss: () -> Unit, onPick: (Long) -> Unit) {
    // Default to a week out; only days after today can be picked.
    val today = LocalDate.now()
    val state = rememberDatePickerState(
        initialSelectedDateMillis = today.plusDays(7)
            .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        selectableDates = object : SelectableDates {
            // Each candidate day arrives as UTC midnight and is compared as a date with the local
            // today. Today and earlier days are never selectable.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                val d = Instant.ofEpochMilli(utcTimeMillis).atZone(ZoneOffset.UTC).toLocalDate()
                return d.isAfter(today)
            }
        },
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { millis ->
                    val date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                    // Until the end of the selected day.
                    val until = date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    onPick(until)
                } ?: onDismiss()
            }) { Text("Mettre en pause") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuler") } },
    ) {
        DatePicker(state = state, showModeToggle = false)
    }
}

@Composable
fun ScheduleCard(
    entry: ScheduleViewModel.Entry,
    onClick: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
) {
    val schedule = entry.schedule
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "Edit", onClick = onClick),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                schedule.name.ifBlank { "Planning" },
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onEdit) { Text("Modifier") }
            TextButton(onClick = onDelete) { Text("Supprimer") }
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
    val editable = upcoming.schedule != null
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (editable) Modifier.clickable(onClickLabel = "Edit", onClick = onEdit) else Modifier),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // All-day events show a fixed prefix in place of a start time. A blank title falls
                // back to a placeholder.
                val title = "${if (upcoming.allDay) "Allday - " else "${time(upcoming.startMillis)} - "}${upcoming.title.ifBlank { "(sans titre)" }}"
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(
                    dayLabel(
                        Instant.ofEpochMilli(upcoming.startMillis).atZone(ZoneId.systemDefault()).toLocalDate(),
                        LocalDate.now(),
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            if (editable) {
                TextButton(onClick = onSkip) { Text("Passer") }
            }
        }
    }
}

/**
 * Only today and tomorrow get relative labels. Any other day, past or future, shows the weekday
 * and date in the default locale.
 */
private fun dayLabel(day: LocalDate, today: LocalDate): String = when (day) {
    today -> "Today"
    today.plusDays(1) -> "Tomorrow"
    else -> day.format(DateTimeFormatter.ofPattern("EEEE d MMMM"))
}

/**
 * Times are shown in the device zone using the short localized format.
 */
private fun time(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(TIME)
