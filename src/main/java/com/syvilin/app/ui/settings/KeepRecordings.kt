package com.syvilin.app.ui.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores a new keep-recordings window of [days], applies the retention right away and then
 * re-measures storage on an IO thread.
 */
suspend fun keepRecordings(model: SettingsViewModel, days: Int) {
    model.container.settingsStore.update { it.copy(keepRecordingsDays = days) }
    // Retention runs after the new window is stored so it uses the new days.
    model.container.storage.applyRetention()
    // Measured after retention so the figure already excludes recordings it removed.
    model._storage.value = withContext(Dispatchers.IO) {
        with(model.container.storage) { stats() }
    }
}
