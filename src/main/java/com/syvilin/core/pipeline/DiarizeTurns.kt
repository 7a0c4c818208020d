package com.syvilin.core.pipeline

import com.syvilin.app.speech.LocalSpeechEngine
import com.syvilin.core.model.MeetingStatus
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Diarizes [audioFile] on the bundled engine and reports its progress on the meeting. */
internal suspend fun MeetingPipeline.diarizeTurns(
  diarizer: LocalSpeechEngine,
  audioFile: File,
  pipeline: MeetingPipeline,
  meetingId: String,
): List<DiarizedTurn> = coroutineScope {
  var lastProgress = 0f
  // A missing meeting passes null expected speakers, leaving the speaker count to the engine.
  val meeting = pipeline.repo.get(meetingId)
  diarizer.diarize(audioFile, meeting?.expectedSpeakers) { progress ->
    // Publish only forward progress, without blocking the engine's callback.
    if (progress > lastProgress) {
      lastProgress = progress
      // coroutineScope waits for these launches, so turns return only after every published
      // progress transition completes.
      launch {
        pipeline.transitionTo(
          meetingId,
          MeetingStatus.TRANSCRIBING,
          detail = progress,
        )
      }
    }
  }
}
