package com.syvilin.app.ui.settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Measures storage usage on an IO thread and publishes the result to the view model's
 * storage state.
 */
suspend fun measureStorage(model: SettingsViewModel) {
    // The assignment happens after withContext, back on the caller's context.
    model._storage.value = withContext(Dispatchers.IO) { with(model.container.storage) { stats() } }
}
