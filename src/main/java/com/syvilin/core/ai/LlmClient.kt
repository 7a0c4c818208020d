package com.syvilin.core.ai

import com.syvilin.app.data.SecretStore
import com.syvilin.core.ai.llm.createLlmClient
import com.syvilin.core.ai.stt.SttClient
import com.syvilin.core.ai.stt.createSttClient
import com.syvilin.core.ai.usage.MeteredLlm
import com.syvilin.core.ai.usage.UsageLedger
import okhttp3.OkHttpClient
import com.syvilin.core.ai.llm.LlmClient as ChatClient

/**
 * The app's way to its AI providers. Every call reads the current [settings] and the provider's key
 * from [secrets], so a change in Settings applies to the next job. Chat clients book their usage in
 * [usage] and, when redaction is on, never see the redacted details.
 */
class LlmClient(
    private val settings: () -> AppSettings,
    private val secrets: SecretStore,
    val http: OkHttpClient,
    private val localSpeech: () -> SttClient,
    private val usage: UsageLedger,
) {
    /** [id]'s stored settings and key. */
    fun config(id: ProviderId): ProviderConfig = settings().configFor(id, secrets.read(id.name))

    /** The main chat provider and model. */
    fun chat(): ChatClient = wrap(config(settings().chatProvider))

    /** The fast provider and model for [AppSettings.FAST_TASKS]; the main one when none is set. */
    fun fastChat(): ChatClient {
        val s = settings()
        val id = s.fastChatProvider ?: return chat()
        val config = config(id)
        return wrap(if (s.fastChatModel.isBlank()) config else config.copy(chatModel = s.fastChatModel))
    }

    /** The chosen speech-to-text provider; the on-device engine for [ProviderId.LOCAL]. */
    fun stt(): SttClient {
        val id = settings().sttProvider
        return if (id == ProviderId.LOCAL) localSpeech() else createSttClient(config(id), http)
    }

    /** Whether text is read aloud by ElevenLabs rather than the phone. */
    fun usesElevenLabs(): Boolean = settings().ttsEngine == TtsEngine.ELEVENLABS

    private fun wrap(config: ProviderConfig): ChatClient {
        val metered = MeteredLlm(createLlmClient(config, http), usage)
        val redaction = settings().redaction
        return if (redaction.active) RedactingLlm(metered, redaction) else metered
    }
}

/** The AI access LibraryAsk uses. */
typealias AiClients = LlmClient

/** The AI access WeeklyRecaps uses. */
typealias AiService = LlmClient
