package com.syvilin.app.ui.settings

/** Clears the usage ledger. */
suspend fun clearUsage(model: SettingsViewModel) {
    // The clear goes through the store's update like any other ledger change.
    model.container.usage.store.update { emptyList() }
}
