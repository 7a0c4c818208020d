package com.syvilin.core.recap

import kotlinx.serialization.Serializable

/**
 * Recap of one week's meetings. Only [weekStart] is required; every other field has a default.
 */
@Serializable
data class WeeklyRecap(
    val weekStart: String,
    val overview: String = "",
    val decisions: List<String> = emptyList(),
    val themes: List<String> = emptyList(),
    val risks: List<String> = emptyList(),
    val followUps: List<String> = emptyList(),
    val meetingIds: List<String> = emptyList(),
    val createdAt: Long = 0L,
)
