/*
 * Synthesizes one sentence with ElevenLabs and stores the audio as an MP3 in the app cache.
 */
package com.syvilin.app.speech

import com.syvilin.core.ai.tts.ElevenLabsTts
import com.syvilin.core.ai.tts.elevenLabsTts
import java.io.File

class SpeakQueueAudio(
  private val output: SpeechOutput,
  private val sentence: String,
) {
  suspend fun run(): File {
    // The name is the same on every call, so each run overwrites the previous audio file.
    val out = File(output.context.cacheDir, "speech-live.mp3")
    val tts: ElevenLabsTts = elevenLabsTts(output.ai)
    val audio = tts.synthesize(sentence)
    out.writeBytes(audio)
    return out
  }
}
