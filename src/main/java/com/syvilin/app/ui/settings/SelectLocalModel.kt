package com.syvilin.app.ui.settings

/** Unloads the currently loaded local speech model. */
internal suspend fun SettingsViewModel.selectLocalModel() {
    container.localSpeech.unload()
}
