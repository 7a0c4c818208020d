package com.syvilin.app.ui.settings

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.syvilin.app.backup.BackupManager
import com.syvilin.app.storage.formatBytes
import com.syvilin.app.sync.MarkdownFolderSync
import com.syvilin.app.ui.common.DropdownSelector
import com.syvilin.app.ui.common.ToggleRow
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.store.RecordingRetention
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** "Back up" to an encrypted file and "Restore" from one. */
@Composable
fun BackupSection(vm: SettingsViewModel) {
    val state by vm.backupState.collectAsStateWithLifecycle()
    var withRecordings by remember { mutableStateOf(false) }
    var askBackupPassword by remember { mutableStateOf(false) }
    // The password waits here while the user picks where the file goes.
    val pendingPassword = remember { mutableStateOf<CharArray?>(null) }
    var restoreUri by remember { mutableStateOf<Uri?>(null) }
    val createFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val password = pendingPassword.value
        pendingPassword.value = null
        if (uri == null || password == null) password?.fill('\u0000')
        else vm.container.backups.backUp(uri, password, withRecordings)
    }
    val openFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> restoreUri = uri }
    Text(
        "Saves your meetings with their transcripts and summaries, notes, saved voices, settings and AI usage in one file encrypted with a password, for example to Google Drive or a computer. API keys and passwords aren't included. Restoring adds what this phone doesn't have yet and never overwrites anything.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
    Row(Modifier.fillMaxWidth().clickable { withRecordings = !withRecordings }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(withRecordings, { withRecordings = it })
        Text("Include recordings (much larger)", style = MaterialTheme.typography.bodyMedium)
    }
    val busy = state is BackupManager.State.Working
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilledTonalButton(onClick = { askBackupPassword = true }, enabled = !busy) { Text("Back up") }
        OutlinedButton(onClick = { openFile.launch(arrayOf("application/octet-stream", "*/*")) }, enabled = !busy) { Text("Restore") }
    }
    when (val s = state) {
        is BackupManager.State.Working -> {
            val progress = s.progress
            Text(if (progress != null) "${s.message} · ${(progress * 100).toInt()}%" else "${s.message}…", style = MaterialTheme.typography.bodySmall)
            if (progress != null) LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
            else LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        is BackupManager.State.Done -> Outcome(s.message, false, vm::dismissBackup)
        is BackupManager.State.Failed -> Outcome(s.message, true, vm::dismissBackup)
        BackupManager.State.Idle -> {}
    }
    if (askBackupPassword) {
        PasswordDialog("Back up", "", "Back up", true, null, { askBackupPassword = false }) { password, _ ->
            askBackupPassword = false
            pendingPassword.value = password
            createFile.launch("SyviLin ${SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())}.ksbackup")
        }
    }
    restoreUri?.let { uri ->
        PasswordDialog("Restore", "", "Restore", false, true, { restoreUri = null }) { password, recordings ->
            restoreUri = null
            vm.container.backups.restore(uri, password, recordings)
        }
    }
}

/** Space used and how long recordings are kept. */
@Composable
fun StorageSection(settings: AppSettings, vm: SettingsViewModel) {
    val usage by vm.storage.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.measureStorage() }
    var menuOpen by remember { mutableStateOf(false) }
    // (days, recordings due, bytes freed) while the deletion waits to be confirmed.
    var confirm by remember { mutableStateOf<Triple<Int, Int, Long>?>(null) }
    val u = usage
    if (u == null) {
        Text("Measuring…", style = MaterialTheme.typography.bodySmall)
    } else {
        Text("SyviLin uses ${formatBytes(u.recordings + u.meetings + u.models + u.searchIndex + u.cache)} on this phone.", style = MaterialTheme.typography.bodyMedium)
        StorageLine("Recordings", u.recordings)
        StorageLine("Meetings, transcripts & notes", u.meetings)
        StorageLine("On-device models", u.models)
        StorageLine("Search index", u.searchIndex)
        if (u.cache > 0L) StorageLine("Temporary files", u.cache)
    }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("Keep recordings", style = MaterialTheme.typography.bodyMedium)
            Text(
                "Older recordings are deleted to save space. Transcripts, summaries and notes stay; meetings that weren't transcribed keep their audio.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )
        }
        Box {
            TextButton(onClick = { menuOpen = true }) { RetentionChoiceLabel(settings) }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                for (days in RecordingRetention.CHOICES) {
                    DropdownMenuItem(text = { Text(RecordingRetention.label(days)) }, onClick = {
                        menuOpen = false
                        val due = vm.container.storage.due(days)
                        val bytes = due.sumOf { m -> m.audioPath?.let { File(it).length() } ?: 0L }
                        if (due.isEmpty()) vm.keepRecordings(days) else confirm = Triple(days, due.size, bytes)
                    })
                }
            }
        }
    }
    if (u != null && u.cache > 0L) OutlinedButton(onClick = { vm.clearCache() }) { Text("Temporary files") }
    confirm?.let { (days, count, bytes) ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = { Text("Delete " + count + " recording" + (if (count == 1) "" else "s") + "?") },
            text = {
                Text(
                    "Recordings older than " + RecordingRetention.label(days) + " will be deleted now, freeing " + formatBytes(bytes) +
                        ", and from now on as they get older. Their transcripts, summaries and notes stay.",
                )
            },
            confirmButton = { TextButton(onClick = { confirm = null; vm.keepRecordings(days) }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text("Cancel") } },
        )
    }
}

/** The daily action-item reminder and the weekly recap. */
@Composable
fun ReminderSection(settings: AppSettings, vm: SettingsViewModel) {
    val context = LocalContext.current
    val reminderPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    val recapPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    fun askNotifications(launch: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) launch()
    }
    Text(
        "A daily notification listing action items that are overdue or due that day. Find all of them under Tasks on the home screen.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
    ToggleRow("Daily reminder", "Only shown when something is due", settings.taskReminders) { enabled ->
        vm.update { it.copy(taskReminders = enabled) }
        askNotifications { reminderPermission.launch(Manifest.permission.POST_NOTIFICATIONS) }
    }
    if (settings.taskReminders) {
        DropdownSelector("Remind me at", settings.reminderHour, (5..21).toList(), { "$it:00" }, { hour ->
            vm.update { it.copy(reminderHour = hour) }
        }, Modifier.fillMaxWidth())
    }
    ToggleRow(
        "Weekly recap on Fridays",
        "At 4 pm the AI recaps the week's meetings: decisions, open items and what to follow up. Also under the calendar icon on the home screen.",
        settings.weeklyRecap,
    ) { enabled ->
        vm.update { it.copy(weeklyRecap = enabled) }
        askNotifications { recapPermission.launch(Manifest.permission.POST_NOTIFICATIONS) }
    }
}

/** Problem report: save it to a file, send it, or clear the log. */
@Composable
fun ProblemReportSection(vm: SettingsViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val message = remember { mutableStateOf<String?>(null) }
    val size = remember { mutableLongStateOf(0L) }
    LaunchedEffect(Unit) { size.longValue = vm.problemLogBytes() }
    val save = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri != null) scope.launch { saveProblemReport(vm, uri, message) }
    }
    Text(
        "A report of this phone's setup and the app's log, with keys, addresses and names taken out. Log: ${formatBytes(size.longValue)}.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilledTonalButton(onClick = { save.launch(vm.container.problemReports.fileName()) }) { Text("Save report") }
        OutlinedButton(onClick = { scope.launch { shareProblemReport(context, vm, message) } }) { Text("Send report") }
    }
    TextButton(onClick = { clearProblemLog(vm); size.longValue = 0L }) { Text("Clear the log") }
    message.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
}

/** One Markdown file per meeting in a folder the user picks. */
@Composable
fun MarkdownFolderSection(settings: AppSettings, vm: SettingsViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val status by vm.markdownStatus.collectAsStateWithLifecycle()
    val folder = settings.export.markdownFolder
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) scope.launch {
            val flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            context.contentResolver.takePersistableUriPermission(uri, flags)
            chooseMarkdownFolder(folder, uri, vm, context.contentResolver)
        }
    }
    Text(
        "Keeps one Markdown file per meeting in a folder you choose, updated as meetings change.",
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
    if (folder.isBlank()) {
        FilledTonalButton(onClick = { pick.launch(null) }) { Text("Choose a folder") }
    } else {
        Text("Folder: " + (vm.markdownFolderName(folder) ?: "not available"), style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilledTonalButton(onClick = { scope.launch { vm.connectMarkdownNow() } }) { Text("Sync now") }
            OutlinedButton(onClick = { pick.launch(null) }) { Text("Change") }
            TextButton(onClick = { scope.launch { vm.stopMarkdownSync(folder) } }) { Text("Stop") }
        }
        ToggleRow("Include the full transcript", "", settings.export.markdownTranscript) { on ->
            vm.updateExport { copy(markdownTranscript = on) }
        }
    }
    val line = when (val st = status) {
        MarkdownFolderSync.Status.Idle -> null
        MarkdownFolderSync.Status.Working -> "Syncing…"
        is MarkdownFolderSync.Status.Done -> "Synced " + st.written + " file" + (if (st.written == 1) "" else "s")
        is MarkdownFolderSync.Status.Failed -> st.message
    }
    line?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
}
