package com.syvilin.core.model

import com.syvilin.core.ai.MeetingType
import kotlinx.serialization.Serializable

/**
 * The AI's notes on a meeting. [overallTone] is the one-sentence sentiment, [laneCountUsed] the label
 * of the format the notes followed, [type] the meeting type they followed (null for a custom format).
 */
@Serializable
data class MeetingInsights(
    val title: String = "",
    val summary: String = "",
    val keyPoints: List<String> = emptyList(),
    val highlights: List<Highlight> = emptyList(),
    val actionItems: List<ActionItem> = emptyList(),
    val decisions: List<String> = emptyList(),
    val topics: List<Topic> = emptyList(),
    val risks: List<String> = emptyList(),
    val nextSteps: List<String> = emptyList(),
    val overallTone: String = "",
    val sections: List<InsightSection> = emptyList(),
    val type: MeetingType? = null,
    val laneCountUsed: String? = null,
    val agenda: List<AgendaItem> = emptyList(),
    val forMe: ForMe? = null,
    val generatedAt: Long = 0,
)
