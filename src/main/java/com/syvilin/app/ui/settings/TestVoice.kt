/*
 * Speaks a fixed sample sentence and reports through the voice test value: "Speaking…" at first,
 * then null on success or an error text.
 */
package com.syvilin.app.ui.settings

import java.util.concurrent.CancellationException

suspend fun SettingsViewModel.speakTestVoice() {
    _voiceTest.value = "Speaking…"
    val error = try {
        container.speech.speak(
            utteranceId = "settings-test",
            text = "This is how SyviLin will read your summaries and answers.",
        )
        null
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e.message ?: "The voice didn't work."
    }
    // Cancellation is rethrown above, so this runs only once speaking finishes or fails.
    _voiceTest.value = error
}
