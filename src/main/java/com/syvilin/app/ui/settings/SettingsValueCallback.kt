/*
 * Works as a plain (String) -> Unit, so it can be handed to a text field's change callback. Every
 * branch sets state before calling model.update, which keeps the shown text in step with each
 * keystroke.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.MutableState

// Mirrors the edited text into [state] and writes it to the setting picked by [mode].
class SettingsValueCallback(
    private val mode: Int,
    private val state: MutableState<String>,
    private val model: SettingsViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
    when (mode) {
        0 -> { state.value = value; model.update { copy(customInstructions = value) } }
        // This is the only branch that wraps its copy in privacyUpdate instead of passing the
        // lambda to update directly.
        1 -> { state.value = value; model.update(privacyUpdate { copy(vocabulary = value) }) }
        2 -> { state.value = value; model.update { copy(speakerNotes = value) } }
        3 -> { state.value = value; model.update { copy(notionParent = value) } }
        4 -> { state.value = value; model.update { copy(caldavTasksUrl = value) } }
        else -> { state.value = value; model.update { copy(affineServer = value) } }
    }
}
}
