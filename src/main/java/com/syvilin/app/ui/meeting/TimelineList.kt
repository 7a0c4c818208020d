/*
 * Renders a meeting's processing record as one column. First come the timeline steps, each with a
 * done or failed icon, its label and its duration when it has one. If any usage records exist, the
 * AI requests follow, one text line each, and then a single cost line. The cost is computed by the
 * caller; null means it could not be priced.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.model.Meeting
import java.util.Locale

/**
 * Processing details: each step of the meeting's processing, whether it went well and how long it
 * took, then each AI request with its tokens and what they cost at the configured prices.
 */
@Composable
internal fun TimelineList(meeting: Meeting, usage: List<UsageRecord>, cost: Double?) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // An empty timeline shows this note, but the usage section below still renders if there
        // are records.
        if (meeting.timeline.isEmpty()) Text("No processing steps recorded.", style = MaterialTheme.typography.bodySmall)
        meeting.timeline.forEach { step ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon, its content description and its tint all come from step.ok, so a
                // screen reader hears "Done" or "Failed".
                Icon(
                    if (step.ok) Icons.Filled.CheckCircle else Icons.Filled.Error, if (step.ok) "Done" else "Failed",
                    Modifier.size(18.dp), tint = if (step.ok) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.width(8.dp))
                Text(step.label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                // Steps with zero or negative duration show no time.
                if (step.durationMs > 0) {
                    // Locale.US keeps a dot as the decimal mark on any device. For example, 1234
                    // ms shows as "1.2 s".
                    Text(String.format(Locale.US, "%.1f s", step.durationMs / 1000.0), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        if (usage.isNotEmpty()) {
            Text("AI requests", style = MaterialTheme.typography.titleSmall)
            // The first part of each line is the purpose, or the model name when the purpose is
            // blank.
            usage.forEach { r ->
                Text(
                    "${r.purpose.ifBlank { r.model }} · ${r.provider} ${r.model} · " +
                        "${r.usage.input} in, ${r.usage.output} out" + if (r.usage.estimated) " (estimated)" else "",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The cost line appears only when there is at least one usage record.
            Text(
                when {
                    cost == null -> "Cost unknown: no prices set for these models"
                    // Costs below one cent get this text, because "%.2f" would print them as
                    // "$0.00". Otherwise, for example, 1.234 shows as "About $1.23".
                    cost < 0.01 -> "About under $0.01"
                    else -> "About " + String.format(Locale.US, "$%.2f", cost)
                },
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
