package com.syvilin.app.ui.settings

import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.llm.create
import com.syvilin.core.ai.tts.ElevenLabsTts

/**
 * Fetches the voices available to the ElevenLabs provider configured from [draft];
 * an empty list is reported as [ProviderStatus.Failed].
 */
suspend fun listVoices(model: SettingsViewModel, providerId: ProviderId, draft: ProviderDraft): ProviderStatus {
    val config = model.configFor(providerId, draft)
    // An ElevenLabs client is built whatever [providerId] names.
    val tts = ElevenLabsTts(config, model.container.http)
    // Only an empty list becomes Failed; exceptions from this call reach the caller.
    val voices = tts.listVoices()
    return if (voices.isEmpty()) ProviderStatus.Failed("No voices found") else ProviderStatus.Voices(voices)
}

/**
 * Fetches the models offered by the LLM provider configured from [draft];
 * an empty list is reported as [ProviderStatus.Failed].
 */
suspend fun listModels(model: SettingsViewModel, providerId: ProviderId, draft: ProviderDraft): ProviderStatus {
    val config = model.configFor(providerId, draft)
    // Client built from [draft]'s config, not from any stored provider.
    val client = config.create(model.container.http)
    // Exceptions here also propagate rather than becoming Failed.
    val models = client.listModels()
    return if (models.isEmpty()) ProviderStatus.Failed("No models returned") else ProviderStatus.Models(models)
}
