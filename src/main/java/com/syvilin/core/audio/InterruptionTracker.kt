package com.syvilin.core.audio

import com.syvilin.core.model.Interruption

/**
 * Tracks "gaps" (interruptions) in an audio input stream and turns them into [Interruption] records.
 * A gap starts when audio becomes effectively missing/silent — a true input drop, reported straight
 * away, or a long-enough run of digital-zero samples — and ends as soon as real audio flows again.
 * Zero runs shorter than [zeroRunMs] are ignored.
 */
class InterruptionTracker {

    sealed interface Event {
        /** A gap just started; [atMs] is when it began. */
        data class Started(val atMs: Long, val reason: String) : Event

        /** The gap that started earlier just ended. */
        data class Ended(val gap: Interruption) : Event
    }

    private var startMs: Long? = null
    private var zeroSinceMs: Long? = null
    private val zeroRunMs: Long = ZERO_RUN_MS
    private var reason: String = ""

    /**
     * Feed one audio-sample observation: [sampleMs] (time the sample was read, used for gap start and
     * end), [nowMs] (time the length of the zero run is measured against), [isSilent] (the sample was
     * digital silence), [droppedHint] (the input reported a drop), and a [reason] supplier evaluated only
     * when a gap opens. Returns an [Event], or null if nothing changed.
     */
    fun block(sampleMs: Long, nowMs: Long, isSilent: Boolean, droppedHint: Boolean, reason: () -> String): Event? {
        // Advance the digital-zero run.
        val zeroSince = if (isSilent) zeroSinceMs ?: sampleMs else null
        // The run keeps the time of its first silent sample, and any non-silent sample resets it
        // to null, so only an unbroken run of zeros counts.
        zeroSinceMs = zeroSince
        // The run is measured against nowMs, not sampleMs. Zeros since 10_000 become a gap at
        // nowMs 12_000.
        val zeroGap = zeroSince != null && nowMs - zeroSince >= zeroRunMs
        val gapping = droppedHint || zeroGap

        val start = startMs
        return when {
            // The reason is evaluated only once per gap. Further gapping samples while a gap is
            // open return null.
            gapping && start == null -> {
                // Back-date the gap to when the zero-run actually began; a hard dropped hint starts "now".
                val startedAt = if (droppedHint || zeroSince == null) sampleMs else zeroSince
                startMs = startedAt
                this.reason = reason()
                Event.Started(startedAt, this.reason)
            }
            // The gap ends on the first sample that is neither a drop nor part of a long-enough
            // zero run. A start of 10_000 ended at 13_500 gives durationMs 3_500.
            !gapping && start != null -> {
                startMs = null
                Event.Ended(Interruption(atMs = start, durationMs = sampleMs - start, reason = this.reason))
            }
            else -> null
        }
    }

    companion object {
        private const val ZERO_RUN_MS = 2_000L
    }
}
