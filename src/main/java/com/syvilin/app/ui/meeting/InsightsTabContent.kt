/*
 * Builds the Insights tab as a lazy list from the MeetingViewModel and the current meeting. The
 * list holds a generate button, then a usage timeline with its computed cost, then the summary
 * sections, which appear only once the meeting has a summary. Usage is collected from vm.usage and
 * priced with the model prices from the settings.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Label
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.model.Meeting

/** The Insights tab body (summary, topics, key points, action items), plus "Generate insights"
 *  and the usage timeline. */
@Composable
private fun SummaryTabContent(vm: MeetingViewModel, meeting: Meeting) {
    androidx.compose.foundation.lazy.LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            // The button is disabled while the meeting has no segments, so generation cannot start
            // on an empty transcript.
            Button(
                onClick = vm::generateInsights,
                enabled = meeting.segments.isNotEmpty(),
            ) { Text("Generate insights") }
        }
        // Usage timeline, with the cost of the recorded calls at the configured model prices.
        item {
            // Collection follows the lifecycle, so it pauses while the screen is below the STARTED
            // state.
            val usage by vm.usage.collectAsStateWithLifecycle()
            // The cost is recomputed on every recomposition of this item, reading the settings
            // again each time.
            val cost = UsageLedger.cost(usage, vm.container.settings().modelPrices)
            TimelineList(meeting, usage, cost)
        }
        // With no summary, the tab shows only the button and the timeline.
        val s = meeting.summary
        if (s != null) {
            item { InsightsCard("Summary", s.summary) }
            item { InsightsBadge("Topics", s.topics, MaterialTheme.colorScheme.primaryContainer) }
            item {
                // Key points with a timestamp get a bracketed mm:ss prefix from atMs followed by a
                // space. A point without one, such as "Budget approved", shows as the bare text.
                InsightsListCard("Key points", s.keyPoints, Icons.Outlined.Label) { p ->
                    val ts = p.atMs?.let { DurationFormatter.mmss(it) }?.let { "[$it] " } ?: ""
                    "$ts${p.point}"
                }
            }
            item {
                // Missing owner or due parts drop out. A task "Send notes" with owner "PM" and due
                // "Friday" reads "Send notes — PM  (due Friday)", with two spaces before the due
                // part.
                InsightsListCard("Action items", s.actionItems, Icons.Outlined.Checklist) { a ->
                    val who = a.owner?.let { " — $it" } ?: ""
                    val due = a.due?.let { "  (due $it)" } ?: ""
                    "${a.task}$who$due"
                }
            }
        }
    }
}
