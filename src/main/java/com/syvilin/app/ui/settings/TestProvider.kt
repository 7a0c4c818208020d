/*
 * Runs a live check of an AI provider built from a settings draft. Providers that support chat get
 * a tiny chat request, and the others get a transcription of generated silence. Failures reach the
 * caller as exceptions, and success returns an Ok status naming the model used.
 */
package com.syvilin.app.ui.settings

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.llm.LlmMessage
import com.syvilin.core.ai.llm.LlmRequest
import com.syvilin.core.ai.llm.LlmRole
import com.syvilin.core.ai.llm.createLlmClient
import com.syvilin.core.ai.stt.createSttClient
import com.syvilin.core.audio.Wav

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsViewModel.testProvider(id: ProviderId, draft: ProviderDraft): ProviderStatus {
    val config = configFor(id, draft)
    // Stops before any network call when the provider needs a key and the draft has none.
    if (id.keyRequired && config.apiKey.isBlank()) {
        throw AiException("Enter an API key first")
    }
    val c = container
    return if (id.supportsChat) {
        val client = createLlmClient(config, c.http)
        val reply = client.complete(
            LlmRequest(
                system = "You are a connectivity check.",
                messages = listOf(LlmMessage(LlmRole.USER, "Reply with the single word OK.")),
                maxTokens = 16,
            ),
        )
        val zdrNote = if (config.zeroDataRetention) " (zero data retention)" else ""
        // The reply is trimmed and cut to 40 characters, so a wordy model cannot flood the status
        // text.
        ProviderStatus.Ok("Chat works with ${config.chatModel}$zdrNote: “${reply.trim().take(40)}”")
    } else {
        // STT check: a second of silence. An empty transcript is a success.
        val silence = File(c.appContext.cacheDir, "silence.wav")
        // The file is written on the IO dispatcher because it is blocking disk work.
        withContext(Dispatchers.IO) { Wav.write(silence, ByteArray(32_000), 32_000, 16_000, 1) }
        try {
            val client = createSttClient(config, c.http)
            client.transcribe(silence, null, 1000L)
        } finally {
            // The temporary file is deleted whether or not transcription throws.
            silence.delete()
        }
        // A blank transcription model name is shown as "the default model".
        ProviderStatus.Ok("Transcription works with ${config.sttModel.ifBlank { "the default model" }}")
    }
}
