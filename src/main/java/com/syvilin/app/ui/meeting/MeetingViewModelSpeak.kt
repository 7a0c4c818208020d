package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import com.syvilin.core.model.ChatMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Read [text] aloud; [key] identifies the source. Failures are reported as a message.
 */
fun MeetingViewModel.speak(
    key: String,
    text: String,
) {
    // Playback is paused so it does not play over speech.
    player.pause()
    viewModelScope.launch {
        try {
            speech.speak(key, text)
        } catch (e: Exception) {
            // Rethrow cancellation so the coroutine stops instead of reporting it as a failure.
            if (e is CancellationException) throw e
            // A fallback is needed because exception messages may be null.
            _messages.send(e.message ?: "Could not read aloud")
        }
    }
}

/** Reads the answer [message] aloud; its id marks it as the one being read. */
fun MeetingViewModel.speak(message: ChatMessage) = speak(message.id, message.content)
