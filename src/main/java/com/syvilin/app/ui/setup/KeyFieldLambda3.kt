/*
 * Composes one Text for a provider's key field, picked by classId: 0 the named key label, 1 a key
 * label marked optional unless a key is required, 2 the default base URL, 3 the chat model, any
 * other id the speech model, with fixed text when a model is blank.
 */
package com.syvilin.app.ui.setup

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.core.ai.ProviderId

/**
 * Label and placeholder texts for the fields of a provider.
 *
 * Lambda class for `KeyField`.
 */
internal class KeyFieldLambda3(private val id: ProviderId, private val classId: Int) {
  @Composable
  operator fun invoke() {
    when (classId) {
      0 -> Text(id.displayName + " API key")
      1 -> Text(if (id.keyRequired) "API key" else "API key (optional)")
      2 -> Text(id.defaultBaseUrl)
      3 -> {
        val defaultChatModel = id.defaultChatModel
        Text(if (defaultChatModel.isBlank()) "model name" else defaultChatModel)
      }
      else -> {
        val defaultSttModel = id.defaultSttModel
        Text(if (defaultSttModel.isBlank()) "provider default" else defaultSttModel)
      }
    }
  }
}
