/*
 * Serializable time-offset marker with an id and a note that defaults to empty.
 */
package com.syvilin.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Bookmark(
    val id: String,
    val atMs: Long,
    val note: String = "",
)
