package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Read [text] aloud; [key] identifies the source. Failures are reported as a message.
 */
fun MeetingViewModel.speak(
    key: String,
    text: String,
) {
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
