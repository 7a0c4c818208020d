/*
 * Plays a briefing audio file through speech output, and posts the failure text if playback fails.
 */
package com.syvilin.app.ui.meeting

import com.syvilin.app.speech.SpeechOutput

import java.io.File
import java.util.concurrent.CancellationException

internal class MeetingViewModelPlayBriefing(
    private val model: MeetingViewModel,
    private val path: String,
) {
    suspend fun run() {
        runCatching { model.speech.playFile("briefing", File(path)) }.onFailure {
            // runCatching also catches cancellation, which stays silent here.
            if (it !is CancellationException) model._messages.send(it.message ?: "Could not play")
        }
    }
}
