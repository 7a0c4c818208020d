package com.syvilin.app.ui.settings

import com.syvilin.app.diagnostics.AppLog

/**
 * Wipes the on-device problem log: both the current and the previous log file are
 * deleted while holding the log's lock.
 */
fun clearProblemLog(model: SettingsViewModel) {
    model.container.problemReports
    // With no log installed nothing is deleted.
    AppLog.log?.let { log ->
        synchronized(log) {
            log.previous.delete()
            log.current.delete()
        }
    }
}
