package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** A named group of short text items. */
@Serializable
data class InsightSection(
    val title: String,
    val items: List<String>,
)
