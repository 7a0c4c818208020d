package com.syvilin.app.ui.meeting

import com.syvilin.core.model.ChatMessage

/** Stops speech while this message is being spoken, otherwise reads it aloud. */
class SpeakOrStopAction(private val isSpeaking: Boolean, private val vm: MeetingViewModel, private val message: ChatMessage) : () -> Unit {
    override fun invoke() {
        // isSpeaking is captured when the action is built, not read at click time, so the branch
        // follows that earlier state.
        if (isSpeaking) vm.speech.stop() else vm.speak(message.id, message.content)
    }
}
