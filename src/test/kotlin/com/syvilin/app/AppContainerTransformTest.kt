/*
 * Checks how interrupted treats a meeting left TRANSCRIBING: with chunks still pending it becomes
 * READY, keeping the chunks, its audio path and a retry message; with no chunks it becomes ERROR.
 */
package com.syvilin.app

import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class AppContainerTransformTest {
    /**
     * Both cases share this meeting; only the chunk list passed in differs.
     */
    private val cutOff = Meeting(id = "m", title = "Standup", createdAt = 0, status = MeetingStatus.TRANSCRIBING, audioPath = "/a.m4a")

    @Test
    fun `a meeting cut off while transcribing keeps its leftover chunks for a retry, or fails with none`() {
        val chunk = AudioChunk(index = 0, path = "/chunks/0.wav", startMs = 0, endMs = 30_000)

        val retryable = interrupted(cutOff, listOf(chunk))
        val failed = interrupted(cutOff, emptyList())

        assertEquals(MeetingStatus.READY, retryable.status)
        assertEquals(listOf(chunk), retryable.pendingChunks)
        assertEquals("/a.m4a", retryable.audioPath)
        assertEquals(
            "The app was closed while this meeting was being processed. Tap retry to transcribe the remaining audio.",
            retryable.lastError,
        )
        // The case with no chunks asserts only the status.
        assertEquals(MeetingStatus.ERROR, failed.status)
    }
}
