package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** An agenda item and whether it was covered. */
@Serializable
data class AgendaItem(
    val item: String,
    val covered: Boolean,
    val notes: String = "",
)
