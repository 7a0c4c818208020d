package com.syvilin.core.search

/** A range of transcript lines inside one meeting, with its score. */
data class PassageHit(val meetingId: String, val first: Int, val last: Int, val score: Float)
