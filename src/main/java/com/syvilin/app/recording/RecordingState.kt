package com.syvilin.app.recording

/**
 * A session is Idle, Recording, or Finishing; both active states carry the meeting id.
 */
sealed interface RecordingState {
    /** The meeting of an active state; null while idle. */
    val meetingId: String? get() = null

    data object Idle : RecordingState
    data class Recording(
        override val meetingId: String,
        val elapsedMs: Long = 0,
        val paused: Boolean = false,
        val level: Float = 0f,
        val queued: Int = 0,
        val micNote: String? = null,
        val interruption: String? = null,
        /** Wall-clock time capture began, for the notification's chronometer. */
        val startedAtWallMillis: Long = System.currentTimeMillis(),
    ) : RecordingState

    data class Finishing(override val meetingId: String) : RecordingState
}
