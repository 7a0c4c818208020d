package com.syvilin.app.ui.ask

import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.core.ask.AskScope

/** Parameterless action that passes a fixed argument to its handler: a fresh scope, null or a settings page. */
class AskFilterAction(
    private val kind: Int,
    private val onAction: (Any?) -> Unit,
) : () -> Unit {
    /**
     * Kinds 1, 2, 3, 5 and 6 pass null; any kind above 6 passes RECORDING.
     */
    override fun invoke() = when (kind) {
        0 -> onAction(AskScope())
        1, 2, 3, 5, 6 -> onAction(null)
        4 -> onAction(SettingsPage.FORMATS)
        else -> onAction(SettingsPage.RECORDING)
    }
}
