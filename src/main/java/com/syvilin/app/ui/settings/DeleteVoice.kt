package com.syvilin.app.ui.settings

/** Removes the voice with [id] from the voice library. */
suspend fun deleteVoice(model: SettingsViewModel, id: String) {
    // The removal runs inside the store's update, against the currently stored library.
    model.container.voices.delete(id)
}
