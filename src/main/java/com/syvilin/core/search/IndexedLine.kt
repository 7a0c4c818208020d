package com.syvilin.core.search

/** One line of the search index. */
data class IndexedLine(
    val meetingId: String,
    val index: Int,
    val segmentId: String,
    val startMs: Long,
    val endMs: Long,
    val speakerId: String?,
    val text: String,
)
