/*
 * Adds one text part, tagged with an utterance id, to a TextToSpeech queue.
 */
package com.syvilin.app.speech

import android.speech.tts.TextToSpeech

class SpeakQueuePart(
  private val engine: TextToSpeech,
  private val part: String,
  private val id: String,
) {
  /**
   * QUEUE_ADD appends after pending speech instead of flushing it; the result is SUCCESS or ERROR.
   */
  suspend fun run(): Int =
    engine.speak(part, TextToSpeech.QUEUE_ADD, null, id)
}
