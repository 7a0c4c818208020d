package com.syvilin.app.ui.meeting

import com.syvilin.core.model.ChatMessage

internal class MeetingViewModelRetryFailedAnswer(
    private val model: MeetingViewModel,
    private val errorMessageId: String,
    private val question: ChatMessage,
) {
    suspend fun run() {
        // Drops the failed question and its error reply, then asks again with the saved content
        // and scope.
        val ids = setOf(errorMessageId, question.id)
        model.repo.update(model.meetingId) { m ->
            m.copy(chat = m.chat.filterNot { it.id in ids })
        }
        model.launchTask(Busy.ASK) {
            model.askStreaming(question.content, question.excerpt)
        }
    }
}
