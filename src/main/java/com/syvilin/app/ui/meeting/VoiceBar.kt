/*
 * Shows one row for a hands-free voice turn, with an icon and status text chosen from the phase, a
 * bar whose form depends on the phase, a fixed hint, and a Stop button that only calls onStop.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Hands-free voice turn: live amplitude bar, then spoken answer during SPEAKING. */
@Composable
internal fun VoiceBar(phase: VoicePhase, level: Float, onStop: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // LISTENING shows Mic and SPEAKING shows VolumeUp; TRANSCRIBING, THINKING and any other
        // phase fall through to AutoAwesome.
        val icon = when (phase) {
            VoicePhase.LISTENING -> Icons.Filled.Mic
            VoicePhase.SPEAKING -> Icons.Filled.VolumeUp
            else -> Icons.Filled.AutoAwesome
        }
        // The null description leaves the icon out of accessibility output, so the status text
        // below carries the meaning.
        Icon(icon, contentDescription = null)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the column all leftover width, which keeps the Stop button at its
        // natural size on the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                when (phase) {
                    VoicePhase.LISTENING -> "Listening… ask your question"
                    VoicePhase.TRANSCRIBING -> "Transcribing…"
                    VoicePhase.THINKING -> "Thinking…"
                    VoicePhase.SPEAKING -> "Answering…"
                    else -> ""
                },
                style = MaterialTheme.typography.titleSmall,
            )
            // Only LISTENING gets a determinate bar filled by level, whose expected range is 0 to
            // 1. Other phases except SPEAKING get an indeterminate bar.
            when (phase) {
                VoicePhase.SPEAKING -> { /* spoken answer — no amplitude bar */ }
                VoicePhase.LISTENING -> LinearProgressIndicator(
                    progress = { level },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                )
                else -> LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 6.dp))
            }
            // This hint shows in every phase, including ones with an empty title.
            Text(
                "Hands-free: it listens again after each answer. Stays silent? It stops by itself.",
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.width(8.dp))
        // The button does not change phase itself. Stopping depends entirely on what onStop does.
        FilledTonalButton(onClick = onStop) { Text("Stop") }
    }
}
