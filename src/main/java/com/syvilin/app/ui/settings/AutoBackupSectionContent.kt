/*
 * AutoBackupSection collects the saved secret names and the backup status from the view model,
 * keeps the flag that shows the password dialog, and registers the system folder picker. It hands
 * all of these to the private content composable, which draws the section. Any setting the user
 * changes is sent to the view model, and the new AppSettings value comes back in through the
 * settings parameter. Only two things are changed locally: the content sets askPassword to open
 * the dialog, and the dialog's dismiss and save callbacks clear it.
 */
package com.syvilin.app.ui.settings

import com.syvilin.app.ui.common.ToggleRow
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.syvilin.app.data.ExportSecret
import android.text.format.DateUtils
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.backup.AutoBackupStatus
import com.syvilin.core.backup.BackupEvery

/**
 * Draws the section only from the values passed in. The only things it writes itself are
 * askPassword and the folder picker launch; every other change goes through the view model's
 * setters.
 */
@Composable
private fun AutoBackupSectionContent(
        settings: AppSettings, vm: SettingsViewModel,
        hasPassword: Boolean, pickFolder: ManagedActivityResultLauncher<Uri?, Uri?>,
        askPassword: MutableState<Boolean>, status: State<AutoBackupStatus>
) {
    Text(
            "An encrypted backup made by itself into a folder you choose, such as one synced with Google Drive or Nextcloud. Only the newest are kept. Like any backup, it has no API keys.",
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // One chip is drawn for each BackupEvery entry, and the chip equal to the stored setting
        // is shown as selected.
        BackupEvery.entries.forEach { every ->
            FilterChip(selected = settings.backupEvery == every,
                    onClick = { vm.setAutoBackupEvery(every) }, label = { Text(every.label) })
        }
    }
    // When the frequency is OFF, only the intro text and the frequency chips are shown. The
    // folder, password, keep, recordings, status and run controls are all hidden.
    if (settings.backupEvery != BackupEvery.OFF) {
        val folderUri = settings.backupFolder
        // The lookup is keyed on the URI, so the folder name is looked up again only when the
        // chosen folder changes. A null result is shown as "not available".
        val folderName = remember(folderUri) {
            if (folderUri.isBlank()) null
            else vm.markdownFolderName(folderUri)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                    if (folderUri.isBlank()) "No folder chosen" else "Folder: " + (folderName ?: "not available"),
                    modifier = Modifier.weight(1f),
                    color = if (folderUri.isBlank()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium
            )
            // Opens the folder-tree picker with no starting location. The picked URI is handled in
            // AutoBackupSection.
            OutlinedButton(onClick = { pickFolder.launch(null) }) {
                Text(if (settings.backupFolder.isBlank()) "Choose" else "Change")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                    if (hasPassword) "Password set (kept on this phone only)" else "No password set",
                    modifier = Modifier.weight(1f),
                    color = if (hasPassword) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
            )
            // This only raises the flag. AutoBackupSection sees it and shows the password dialog.
            OutlinedButton(onClick = { askPassword.value = true }) {
                Text(if (hasPassword) "Change" else "Set")
            }
        }
        Text("Keep the newest", style = MaterialTheme.typography.labelLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // These are the only choices, so a stored backupKeep of any other value leaves no chip
            // selected.
            listOf(3, 5, 10).forEach { n ->
                FilterChip(selected = settings.backupKeep == n,
                        onClick = { vm.setAutoBackupKeep(n) }, label = { Text("$n") })
            }
        }
        ToggleRow("Include recordings",
                "Much larger: each backup holds all the audio.", settings.backupRecordings,
                vm::setBackupRecordings)
        // The current time is read again on each recomposition, and it is used as the base for the
        // relative "ago" text.
        val now = System.currentTimeMillis()
        val s = status.value
        // An error is shown only if it is at least as recent as the last success. For example,
        // with lastErrorAt 200 and lastAt 100 the failure is shown, but with lastAt 300 the
        // success is shown. A lastAt of 0 with no error shows the "no backup yet" text.
        when {
            s.lastError != null && s.lastErrorAt >= s.lastAt -> Text(
                    "Last try failed: " + s.lastError,
                    color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall
            )
            s.lastAt > 0L -> Text(
                    "Last backup " + DateUtils.getRelativeTimeSpanString(s.lastAt, now, DateUtils.MINUTE_IN_MILLIS) + ": " + s.lastFile,
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall
            )
            else -> Text("No automatic backup yet.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
        }
        // A manual run needs both a chosen folder and a saved password. Otherwise the button is
        // disabled and a hint is shown below it.
        val canRun = settings.backupFolder.isNotBlank() && hasPassword
        FilledTonalButton(onClick = vm::backUpAutomaticallyNow, enabled = canRun) { Text("Back up now") }
        if (!canRun) {
            Text(
                    "Choose a folder and set a password to start.",
                    color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** Automatic backups into a chosen folder. */
@Composable
fun AutoBackupSection(settings: AppSettings, vm: SettingsViewModel) {
    val secrets by vm.exportSecrets.collectAsStateWithLifecycle()
    // This is kept as a State instead of being unwrapped, so the content reads its value itself
    // when it draws.
    val status = vm.autoBackupStatus.collectAsStateWithLifecycle()
    // This uses plain remember, not rememberSaveable, so an open dialog does not stay open after
    // the activity is recreated.
    val askPassword = remember { mutableStateOf(false) }
    // If the picker is cancelled it returns null, and nothing is changed.
    val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) vm.setAutoFolder(uri)
    }
    // hasPassword is true only when BACKUP_PASSWORD is among the collected secret names.
    AutoBackupSectionContent(settings, vm, ExportSecret.BACKUP_PASSWORD in secrets, pickFolder, askPassword, status)
    if (askPassword.value) {
        // Dismissing the dialog clears the flag. Saving goes through AutoBackupPasswordLambda,
        // which also clears the flag before it stores the password.
        PasswordDialog("Backup password", "", "Save", true, null, { askPassword.value = false },
            AutoBackupPasswordLambda(askPassword, vm))
    }
}
