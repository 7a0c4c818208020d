package com.syvilin.app.recording

/**
 * A session is Idle, Recording, or Finishing; both active states carry the meeting id.
 */
sealed interface RecordingState {
    data object Idle : RecordingState
    data class Recording(
        val meetingId: String,
        val elapsedMs: Long = 0,
        val paused: Boolean = false,
        val level: Float = 0f,
        val queuedChunks: Int = 0,
        val micNote: String? = null,
        val interruption: String? = null,
    ) : RecordingState

    data class Finishing(val meetingId: String) : RecordingState
}
