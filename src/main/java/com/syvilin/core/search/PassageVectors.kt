package com.syvilin.core.search

/**
 * Every stored passage vector of one embedding [model], column by column: passage `i` spans lines
 * `first[i]..last[i]` of meeting `meetingIds[i]`.
 */
class PassageVectors(
    val model: String,
    val meetingIds: Array<String>,
    val first: IntArray,
    val last: IntArray,
    val vectors: Array<FloatArray>,
)
