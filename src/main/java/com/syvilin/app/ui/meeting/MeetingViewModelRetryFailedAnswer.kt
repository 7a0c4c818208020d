/*
 * Retries a failed chat answer: the error and its question leave the chat, then the question's
 * text and excerpt are asked again as a streaming task under the ASK busy kind.
 */
package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.ChatRole
import kotlinx.coroutines.launch

internal class MeetingViewModelRetryFailedAnswer(
    private val model: MeetingViewModel,
    private val errorMessageId: String,
    private val question: ChatMessage,
) {
    suspend fun run() {
        val ids = setOf(errorMessageId, question.id)
        model.repo.update(model.meetingId) { m ->
            m.copy(chat = m.chat.filterNot { it.id in ids })
        }
        model.launchTask(Busy.ASK) {
            model.askStreaming(question.content, question.excerpt)
        }
    }
}

/** Asks again the question that [error], a failed answer, replied to. */
fun MeetingViewModel.retry(error: ChatMessage) {
    val chat = meeting.value?.chat.orEmpty()
    // Only messages before the error are searched; an unknown error id gives index -1, coerced to
    // 0, so nothing is found and the retry returns.
    val question = chat.take(chat.indexOfFirst { it.id == error.id }.coerceAtLeast(0)).lastOrNull { it.role == ChatRole.USER } ?: return
    viewModelScope.launch { MeetingViewModelRetryFailedAnswer(this@retry, error.id, question).run() }
}
