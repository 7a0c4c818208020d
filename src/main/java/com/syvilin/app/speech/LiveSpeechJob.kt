/*
 * Runs the wrapped LiveSpeech's speakQueue as one suspending job.
 */
package com.syvilin.app.speech

class LiveSpeechJob(
  private val speech: SpeechOutput.LiveSpeech,
) {
  suspend fun run() = speech.speakQueue()
}
