/*
 * Checks that per-provider settings in AppSettings survive a JSON round trip, and that configFor
 * merges the stored overrides with each provider's defaults, trimming the key and the URL.
 */
package com.syvilin.core.ai

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class AppSettingsTest {
    /**
     * encodeDefaults writes every field, so the decoded value must equal the original in full.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    @Test
    fun providerKeyedSettingsRoundTrip() {
        val settings = AppSettings(chatProvider = ProviderId.OPENROUTER)
            .withProvider(ProviderId.OPENROUTER) { copy(chatModel = "anthropic/claude-sonnet-4", zeroDataRetention = false) }
        val text = json.encodeToString(AppSettings.serializer(), settings)
        // Provider settings are encoded as an object keyed by the enum name; on failure the
        // encoded text is printed.
        assert("\"OPENROUTER\":{" in text) { text }
        assertEquals(settings, json.decodeFromString(AppSettings.serializer(), text))
    }

    @Test
    fun configForFallsBackToProviderDefaults() {
        val settings = AppSettings().withProvider(ProviderId.OPENROUTER) { copy(baseUrl = "https://proxy.example/v1/") }
        // The key is passed with surrounding spaces and must come back trimmed.
        val router = settings.configFor(ProviderId.OPENROUTER, " sk-or-123 ")
        assertEquals("sk-or-123", router.apiKey)
        // The stored trailing slash is dropped from the base URL.
        assertEquals("https://proxy.example/v1", router.baseUrl)
        // No chat model was stored, so the provider's default fills in.
        assertEquals(ProviderId.OPENROUTER.defaultChatModel, router.chatModel)
        assertEquals(true, router.zeroDataRetention)
        val openAi = settings.configFor(ProviderId.OPENAI, null)
        assertEquals("https://api.openai.com/v1", openAi.baseUrl)
        // ZDR is stored on by default but applies only where the provider supports it.
        assertEquals(false, openAi.zeroDataRetention)
        // OPENAI has no default voice, while ELEVENLABS gets a fixed one.
        assertEquals("", openAi.voiceId)
        assertEquals("JBFqnCBsd6RMkjVDRZzb", settings.configFor(ProviderId.ELEVENLABS, null).voiceId)
    }
}
