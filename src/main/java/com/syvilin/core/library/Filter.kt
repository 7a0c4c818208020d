package com.syvilin.core.library

import com.syvilin.core.ai.MeetingType

/** Filter state for the library list. All fields optional; unset means no filter. */
data class Filter(
    val needsAttention: Boolean = false,
    val person: String? = null,
    val type: MeetingType? = null,
)
