package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/** Stored provider settings; the API key is not part of them. */
@Serializable
data class ProviderSettings(
    val baseUrl: String = "",
    val chatModel: String = "",
    val sttModel: String = "",
    val zeroDataRetention: Boolean = true,
    // Text-to-speech model and voice; blank when not set.
    val ttsModel: String = "",
    val voiceId: String = "",
    // How hard reasoning-capable models think (see ProviderConfig.reasoningEffort).
    val reasoningEffort: String = "",
)
