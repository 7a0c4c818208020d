package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/**
 * A titled section of a format, with optional [guidance] describing its content.
 */
@Serializable
data class FormatSection(
    val title: String,
    val guidance: String = "",
) {
    /**
     * No-arg form for callers needing one; both title and guidance are empty.
     */
    constructor() : this("", "")
}
