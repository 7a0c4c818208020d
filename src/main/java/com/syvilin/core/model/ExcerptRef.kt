package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** A time range together with the ids of the segments it covers. */
@Serializable
data class ExcerptRef(
    val startMs: Long,
    val endMs: Long,
    val segmentIds: List<String>,
)
