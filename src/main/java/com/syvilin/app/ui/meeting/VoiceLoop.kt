package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

/**
 * Voice conversation loop: record one utterance, transcribe it, ask the meeting
 * pipeline and speak the reply, then listen again, until cancelled.
 *
 * Two consecutive recordings that return nothing end the loop, and so does an
 * answer that fails. Any other error ends the loop too and is reported through
 * `_messages`. Whatever happens, the recorder is stopped and the voice phase
 * goes back to [VoicePhase.OFF].
 */
internal suspend fun MeetingViewModel.runVoiceLoop() {
    var silentTries = 0
    try {
        while (currentCoroutineContext().isActive) {
            _voicePhase.value = VoicePhase.LISTENING
            val utterance = voice.recordUtterance(1_500L, 60_000L, 8_000L)
            if (utterance == null) {
                if (++silentTries >= 2) break // conversation auto-ends
                continue
            }
            // Any recording resets the silence count, even one that later transcribes to blank
            // text, so only back-to-back null recordings end the loop.
            silentTries = 0
            _voicePhase.value = VoicePhase.TRANSCRIBING
            // Speech → text only; the temporary recording is deleted once read.
            val query = try {
                val result = container.ai.stt()
                    .transcribe(utterance, container.settings().transcriptionLanguage.ifBlank { null })
                // No segments give an empty string, which the blank check below skips.
                result.segments.joinToString(" ") { it.text }.trim()
            } finally {
                utterance.delete()
            }
            if (query.isBlank()) continue // nothing usable heard — listen again

            _voicePhase.value = VoicePhase.THINKING
            val speech = this@runVoiceLoop.speech
            // Stop any audio still playing before this reply starts.
            speech.stop()
            val liveReply = speech.LiveSpeech(viewModelScope, speech.generation)
            val answer = try {
                pipeline.ask(
                    meetingId = meetingId,
                    question = query,
                    only = null,
                    stream = true,
                    onToken = liveReply::feedToken,
                ).getOrNull()
            } catch (e: Exception) {
                // Release this reply's queue and job before the error propagates.
                liveReply.queue.close()
                liveReply.job.cancel()
                // Stop playback only while speech.generation still equals this reply's gen, so
                // audio from a later generation keeps playing.
                if (speech.generation == liveReply.gen) speech.stop()
                throw e
            }
            if (answer == null) {
                // Answer failed — end the loop, but release the reply's queue and job first.
                liveReply.queue.close()
                liveReply.job.cancel()
                if (speech.generation == liveReply.gen) speech.stop()
                break
            }
            _voicePhase.value = VoicePhase.SPEAKING
            liveReply.finish(answer)
        }
    } catch (c: CancellationException) {
        // User stopped (or the VM is leaving) — `finally` stops the recorder.
        throw c
    } catch (e: Exception) {
        // Cancellation never reaches here because it is caught and rethrown first, so only real
        // errors are shown to the user.
        _messages.send(e.message ?: "Voice conversation stopped")
    } finally {
        voice.stopRecorder()
        _voicePhase.value = VoicePhase.OFF
    }
}
