package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** Notes written while the meeting was recorded, covering [startMs] to [endMs] of the recording. */
@Serializable
data class MeetingSection(
    val startMs: Long,
    val endMs: Long,
    val notes: String,
)
