package com.syvilin.app.ui.settings

import android.content.Intent
import android.net.Uri

internal suspend fun SettingsViewModel.stopMarkdownSync(previous: String) {
    container.settingsStore.update { it.copy(export = it.export.copy(markdownFolder = "")) }
    container.markdownSync.reset()
    // The folder permission is kept while the backup still uses the same folder.
    if (previous.isBlank() || previous == settings.value.backupFolder) return
    runCatching {
        container.appContext.contentResolver.releasePersistableUriPermission(
            Uri.parse(previous),
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
    }
}
