/*
 * Groups one provider's key, base URL, model, voice and retention settings into one immutable
 * value.
 */
package com.syvilin.app.ui.settings

data class ProviderDraft(
    val apiKey: String,
    val baseUrl: String,
    val chatModel: String,
    val sttModel: String,
    val zeroDataRetention: Boolean,
    val voiceId: String,
    val ttsModel: String,
    val reasoningEffort: String,
)
