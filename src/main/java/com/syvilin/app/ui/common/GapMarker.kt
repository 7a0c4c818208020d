package com.syvilin.app.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.core.model.Interruption
import com.syvilin.core.transcript.TranscriptFormatter

/** Marks a stretch lost to an interruption: how long, and what took the microphone when known. */
@Composable
fun GapMarker(gap: Interruption, modifier: Modifier = Modifier) {
    Text(
        "Not recorded for ${TranscriptFormatter.timestamp(gap.durationMs)}" +
            if (gap.reason.isBlank()) "" else " (${gap.reason} had the microphone)",
        modifier.padding(vertical = 4.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.labelSmall,
    )
}
