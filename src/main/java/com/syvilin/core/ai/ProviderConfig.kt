package com.syvilin.core.ai

/** Settings used for calls to one AI provider. */
data class ProviderConfig(
    val id: ProviderId,
    val apiKey: String,
    val baseUrl: String,
    val chatModel: String,
    val sttModel: String,
    val zeroDataRetention: Boolean,
    // Text-to-speech model and voice.
    val ttsModel: String,
    val voiceId: String,
    // How hard reasoning-capable models think.
    val reasoningEffort: String,
    /** Extra request headers. */
    val extraHeaders: Map<String, String> = emptyMap(),
) {
    // Never print the key.
    override fun toString(): String =
        "ProviderConfig(id=$id, baseUrl=$baseUrl, chatModel=$chatModel, sttModel=$sttModel, " +
            "zdr=$zeroDataRetention, apiKey=${if (apiKey.isBlank()) "<none>" else "<redacted>"})"
}
