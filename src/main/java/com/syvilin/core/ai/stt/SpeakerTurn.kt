package com.syvilin.core.ai.stt

/** A time range attributed to one speaker. */
data class SpeakerTurn(val startMs: Long, val endMs: Long, val speaker: String)
