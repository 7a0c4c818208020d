/*
 * Renders a meeting's insights as up to three cards in the caller's column: highlights, topics and
 * tone, each shown only when its data is present. Each highlight's timestamp is parsed into a
 * millisecond offset. A parsed offset makes the quote tappable, which calls onOpenTranscriptAt
 * with that offset, and adds a clip button that calls vm.createClip for the same moment.
 */
package com.syvilin.app.ui.meeting

import com.syvilin.app.ui.common.SectionCard
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Topic
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights

/**
 * Summary view: highlight quotes, topics and tone.
 */
@Composable
internal fun ColumnScope.SummaryTab(
    meeting: Meeting,
    insights: MeetingInsights?,
    busy: Set<Busy>,
    snackbar: SnackbarHostState,
    vm: MeetingViewModel,
    onOpenTranscriptAt: (Long) -> Unit = {},
    onSwitchTab: (Int) -> Unit = {},
) {
    // Null insights draw no cards at all, not a placeholder.
    if (insights == null) return

    // Highlights — each quote can seek the transcript and be clipped
    if (insights.highlights.isNotEmpty()) {
        SectionCard("Highlights", Icons.Filled.Star) {
            insights.highlights.forEach { h ->
                // "[MM:SS]" or "[HH:MM:SS]" in milliseconds; any other form can't seek.
                val targetMs: Long? = run {
                    // A null timestamp, or any segment that is not a whole number, makes the whole
                    // parse return null through return@run. For example, "[2:05]" becomes [2, 5],
                    // giving (120 + 5) * 1000 = 125000 ms.
                    val parts = h.timestamp?.trim()?.trim('[', ']')?.split(":")
                        ?.map { it.trim().toLongOrNull() ?: return@run null }
                        ?: return@run null
                    // Three segments such as "[01:02:03]" give (3600 + 120 + 3) * 1000 = 3723000
                    // ms. One segment, or four or more, gives null, so the quote still shows but
                    // can't be tapped or clipped.
                    when (parts.size) {
                        2 -> (parts[0] * 60 + parts[1]) * 1000
                        3 -> (parts[0] * 3600 + parts[1] * 60 + parts[2]) * 1000
                        else -> null
                    }
                }
                val t = MaterialTheme.typography
                Row(
                    verticalAlignment = Alignment.Top,
                ) {
                    val clickableMod = if (targetMs != null) {
                        // Keying remember on the callback and the offset keeps the same click
                        // lambda across recompositions until one of them changes.
                        val onClick = androidx.compose.runtime.remember(onOpenTranscriptAt, targetMs) {
                            { onOpenTranscriptAt(targetMs) }
                        }
                        Modifier.clickable(
                            onClickLabel = "Play from here",
                            onClick = onClick,
                        )
                    } else Modifier
                    Column(
                        modifier = Modifier.weight(1f).then(clickableMod).padding(vertical = 4.dp),
                    ) {
                        Text(text = "“${h.text}”", style = t.bodyMedium)
                        // Null parts are dropped before joining. A highlight with no speaker and
                        // timestamp "[00:30]" gets "at [00:30]", and the raw string is shown even
                        // when it could not be parsed.
                        val byline = listOfNotNull(
                            h.speaker,
                            h.timestamp?.let { "at $it" },
                        ).joinToString(" ")
                        // With neither speaker nor timestamp the byline is empty, and the dash
                        // line is skipped.
                        if (byline.isNotEmpty()) {
                            Text(
                                text = "— $byline",
                                color = MaterialTheme.colorScheme.primary,
                                style = t.labelSmall,
                            )
                        }
                        // Optional explanation, muted.
                        val why = h.why
                        if (!why.isNullOrBlank()) {
                            Text(
                                text = why,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = t.bodySmall,
                            )
                        }
                    }
                    if (targetMs != null) {
                        // The lambda is keyed on vm, offset and meeting, so it is rebuilt whenever
                        // any of them changes.
                        val onClip = androidx.compose.runtime.remember(vm, targetMs, meeting) {
                            { vm.createClip(meeting, targetMs) }
                        }
                        // Every row receives the same Busy.CLIP flag, so all clip buttons reflect
                        // one shared state.
                        ClipButton(meeting, busy.contains(Busy.CLIP), onClip)
                    }
                }
            }
        }
    }

    if (insights.topics.isNotEmpty()) {
        FoldedCard("Topics", Icons.Filled.Topic, meeting.id) {
            insights.topics.forEach { topic ->
                Column(modifier = Modifier.padding(vertical = 4.dp)) {
                    Text(text = topic.name, style = MaterialTheme.typography.labelLarge)
                    // A topic's name always shows, and its summary line only when non-empty.
                    if (topic.summary.isNotEmpty()) {
                        Text(
                            text = topic.summary,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // Tone, with the analysis lane count when present.
    if (!insights.overallTone.isNullOrBlank()) {
        FoldedCard("Tone", Icons.Filled.Forum, meeting.id) {
            // The label is rebuilt only when the tone or the lane count changes. For example, tone
            // "Upbeat" with laneCountUsed "3" gives "Upbeat · 3 analysis".
            val tone = androidx.compose.runtime.remember(insights.overallTone, insights.laneCountUsed) {
                if (!insights.laneCountUsed.isNullOrBlank()) {
                    "${insights.overallTone} · ${insights.laneCountUsed} analysis"
                } else {
                    // The outer check has already ruled out a blank tone, so orEmpty only handles
                    // the nullable type.
                    insights.overallTone.orEmpty()
                }
            }
            Text(text = tone, modifier = Modifier.fillMaxWidth())
        }
    }
}
