/*
 * Exposes the stored Ask-all messages as a state flow and sends every change through the store's
 * update with a transform.
 */
package com.syvilin.core.ai

import com.syvilin.core.model.AskMessage
import com.syvilin.core.store.ObjectStore
import kotlinx.coroutines.flow.StateFlow

/** The Ask-all conversation, kept in [store] (ask-all.json). */
class ChatHistory(private val store: ObjectStore<List<AskMessage>>) {
    val flow: StateFlow<List<AskMessage>> = store.tags

    suspend fun update(transform: (List<AskMessage>) -> List<AskMessage>) = store.update(transform)
}
