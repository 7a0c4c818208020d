/*
 * Holds the clock, random source and optional voice library that the meeting update steps read,
 * plus per-session live state and a shared error description.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.speakers.StableSpeakers
import com.syvilin.core.speakers.VoiceLibrary
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlin.random.Random

/**
 * Runs the processing steps of a meeting and writes their results onto the meeting.
 */
class MeetingPipeline(
    val clock: () -> Long = { System.currentTimeMillis() },
    val voices: VoiceLibrary?,
    val random: Random = Random.Default,
) {
    /**
     * State for one live session, guarded by one lock.
     */
    class LiveSession(val firstChunk: Int, val detectsSpeakers: Boolean) {
        /**
         * A coroutine Mutex is not reentrant, so code already holding it must not try to lock it
         * again.
         */
        val lock = Mutex()
        val waiting = ArrayList<Block>()
        val chunks = ArrayList<Job>()
        val blocks = ArrayList<Job>()
        val stable = StableSpeakers()
        var notes: Job? = null
        var diarizing: Job? = null

        /** Set when speaker separation has failed for this session. */
        @Volatile var diarizationFailed: Boolean = false
    }

    companion object {
        /**
         * Falls back to the exception's simple class name when it has no message, e.g.
         * "IllegalStateException".
         */
        fun describe(e: Exception): String = e.message ?: e.javaClass.simpleName
    }
}
