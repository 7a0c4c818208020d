package com.syvilin.app.ui.settings

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri

/**
 * Switches to a newly picked Markdown folder. The old folder's grant is released unless it
 * is blank, the same folder, or still in use as the backup folder. Then the sync is reset,
 * the new folder is stored and a sync runs.
 */
suspend fun chooseMarkdownFolder(
    old: String,
    uri: Uri,
    model: SettingsViewModel,
    resolver: ContentResolver,
) {
    val container = model.container
    // The old grant is kept when it is blank, already the new folder, or still the backup folder,
    // because releasing it would also cut off backup access.
    if (old.isNotBlank() && old != uri.toString() && old != model.settings.value.backupFolder)
        // Releasing a grant that is not held throws; that failure is ignored so the switch still
        // goes ahead.
        runCatching {
            resolver.releasePersistableUriPermission(Uri.parse(old), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    // Reset comes before storing the new folder so the following sync starts fresh.
    container.markdownSync.reset()
    container.settingsStore.update(chooseFolderUpdate(uri))
    container.markdownSync.sync()
}
