package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.ErrorFixButton
import com.syvilin.core.ai.ErrorFix
import com.syvilin.core.model.Meeting

/** Card body shown for a meeting error: the message plus fix / retry actions. */
@Composable
internal fun ColumnScope.MeetingErrorContent(
    error: String,
    meeting: Meeting,
    onRetry: () -> Unit,
    onInsights: () -> Unit,
    onFix: (String) -> Unit,
    busy: Set<Busy>,
) {
    Column(Modifier.padding(12.dp)) {
        Text(
            error,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
        // While chunks are still pending the fallback is a retry, otherwise it re-runs insights.
        val onFallback = if (meeting.pendingChunks.isNotEmpty()) onRetry else onInsights
        Row(verticalAlignment = Alignment.CenterVertically) {
            ErrorFixButton(error, onFix, onFallback)
            // Pending chunks take priority: the count-labelled retry shows and the insights retry
            // is hidden. The insights retry needs a transcript and an error that ErrorFix.of does not
            // map to ErrorFix.CONNECTION.
            if (meeting.pendingChunks.isNotEmpty()) {
                // Disabled while a retry is already in the busy set, so repeated taps do nothing
                // until it finishes.
                TextButton(onClick = onRetry, enabled = Busy.RETRY !in busy) {
                    Text("Retry (${meeting.pendingChunks.size})")
                }
            } else if (meeting.hasTranscript && ErrorFix.of(error) != ErrorFix.CONNECTION) {
                TextButton(onClick = onInsights, enabled = Busy.INSIGHTS !in busy) {
                    Text("Retry insights")
                }
            }
        }
    }
}
