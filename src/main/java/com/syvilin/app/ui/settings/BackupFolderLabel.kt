/*
 * Shows Choose while settings.backupFolder is blank, whitespace-only included, and Change once any
 * folder text is set.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.syvilin.core.ai.AppSettings

/** Label for the backup folder row. */
@Composable
fun RowScope.BackupFolderLabel(settings: AppSettings) {
    Text(if (settings.backupFolder.isBlank()) "Choose" else "Change")
}
