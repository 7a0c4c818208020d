/*
 * Copies the current partial aggregates into the stored meeting through repo.update.
 */
package com.syvilin.core.pipeline

import kotlin.jvm.internal.Ref

/** Stores the in-progress aggregates (words + pooled embedding) on the meeting. */
private suspend fun MeetingPipeline.updatePartial(
  meetingId: String,
  partial: Ref.ObjectRef<PartialAggregates>,
) =
  repo.update(meetingId) {
    // Missing quality flags start from defaults; only words-per-speaker and talk ratio change, and
    // the other flags stay.
    copy(
      quality =
        (quality ?: QualityFlags()).copy(
          wordsPerSpeaker = partial.element.wordsPerSpeaker,
          talkRatio = partial.element.talkRatio,
        ),
      stats = stats.copy(embeddedSpeakers = partial.element.pooledEmbedding),
    )
  }
