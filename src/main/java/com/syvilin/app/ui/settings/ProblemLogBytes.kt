package com.syvilin.app.ui.settings

import com.syvilin.app.diagnostics.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Total size of the current log plus the previous rotated one, summed into one figure. */
internal suspend fun SettingsViewModel.problemLogBytes(): Long = withContext(Dispatchers.IO) {
    // Makes sure the lazily created report helper exists before the log files are read.
    container.problemReports
    val log = AppLog.log ?: return@withContext 0L
    val previous = if (log.previous.exists()) log.previous.length() else 0L
    val current = if (log.current.exists()) log.current.length() else 0L
    current + previous
}
