/*
 * Holds a provider request's state: Working while it runs, or a result carrying a message, model
 * names, voices, or a failure message.
 */
package com.syvilin.app.ui.settings

import com.syvilin.core.ai.tts.Voice

sealed interface ProviderStatus {
    data object Working : ProviderStatus

    data class Ok(
        val message: String,
    ) : ProviderStatus

    data class Models(
        val models: List<String>,
    ) : ProviderStatus

    data class Voices(
        val voices: List<Voice>,
    ) : ProviderStatus

    data class Failed(
        val message: String,
    ) : ProviderStatus
}
