package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/**
 * The AI services the app can talk to, with their public defaults. Stored by name in settings.json.
 * [maxUploadBytes] is the largest audio file the provider's speech-to-text accepts in one request.
 */
@Serializable
enum class ProviderId(
    val displayName: String,
    val defaultBaseUrl: String,
    val defaultChatModel: String = "",
    val defaultSttModel: String = "",
    val keyRequired: Boolean = true,
    val keyUrl: String = "",
    val supportsChat: Boolean = false,
    val supportsStt: Boolean = false,
    val supportsTts: Boolean = false,
    val supportsZdr: Boolean = false,
    val supportsJsonMode: Boolean = false,
    val maxUploadBytes: Long = 25L * 1024 * 1024,
) {
    OPENAI(
        "OpenAI", "https://api.openai.com/v1", defaultChatModel = "gpt-4.1-mini",
        keyUrl = "https://platform.openai.com/api-keys", supportsChat = true, supportsJsonMode = true,
    ),
    OPENROUTER(
        "OpenRouter", "https://openrouter.ai/api/v1", defaultChatModel = "openai/gpt-4.1-mini",
        keyUrl = "https://openrouter.ai/settings/keys", supportsChat = true, supportsZdr = true, supportsJsonMode = true,
    ),
    OLLAMA("Ollama", "http://localhost:11434", defaultChatModel = "llama3.2", keyRequired = false, supportsChat = true),
    ASSEMBLYAI(
        "AssemblyAI", "https://api.assemblyai.com", defaultSttModel = "universal",
        keyUrl = "https://www.assemblyai.com/app/api-keys", supportsStt = true, maxUploadBytes = 2_200_000_000L,
    ),
    DEEPGRAM(
        "Deepgram", "https://api.deepgram.com", defaultSttModel = "nova-3",
        keyUrl = "https://console.deepgram.com/", supportsStt = true, maxUploadBytes = 2L * 1024 * 1024 * 1024,
    ),
    ELEVENLABS(
        "ElevenLabs", "https://api.elevenlabs.io", defaultSttModel = "scribe_v2",
        keyUrl = "https://elevenlabs.io/app/settings/api-keys", supportsStt = true, supportsTts = true,
        maxUploadBytes = 1024L * 1024 * 1024,
    ),

    /** On-device transcription with downloaded models: no server, no key, no upload limit. */
    LOCAL("On this phone", "", keyRequired = false, supportsStt = true, maxUploadBytes = Long.MAX_VALUE);

    companion object {
        /** Providers that can chat, in declaration order; a new list on each call. */
        val chatProviders: List<ProviderId> get() = entries.filter { it.supportsChat }

        /** Providers that can transcribe, in declaration order; a provider may also be in [chatProviders]. */
        val sttProviders: List<ProviderId> get() = entries.filter { it.supportsStt }
    }
}
