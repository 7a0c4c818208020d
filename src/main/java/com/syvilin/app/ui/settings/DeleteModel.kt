package com.syvilin.app.ui.settings

import com.syvilin.app.speech.LocalModel

/**
 * Deletes an installed local model. The speech engine is unloaded first, then the manager
 * cancels any transfer of the model and the deletion is launched on an IO thread without
 * waiting for it.
 */
suspend fun deleteModel(model: SettingsViewModel, lm: LocalModel) {
    // The engine is unloaded first so it no longer holds the model while its files are removed.
    model.container.localSpeech.unload()
    with(model.container.models) {
        cancel(lm)
        // The manager's scope runs the deletion, so it continues after this returns.
        delete(lm)
    }
}
