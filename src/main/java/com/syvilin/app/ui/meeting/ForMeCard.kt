/*
 * Renders a card with three titled bullet lists taken from a ForMe value: what was asked of the
 * user, what they promised and what is still unanswered. Each list goes through Group, which skips
 * itself when empty. Group reads the first bracketed timestamp in each line and converts it to
 * milliseconds. When that succeeds, the line becomes tappable and passes that offset to
 * onOpenTranscriptAt.
 */
package com.syvilin.app.ui.meeting

import com.syvilin.app.ui.common.SectionCard
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.PersonPin
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.syvilin.core.model.ForMe

/**
 * "For you" card. Each line that carries a `[m:ss]` or `[h:mm:ss]` timestamp becomes tappable
 * and opens the transcript at that position.
 */
@Composable
fun ForMeCard(me: ForMe, onOpenTranscriptAt: (Long) -> Unit) {
    SectionCard("For you", Icons.Filled.PersonPin) {
        // The groups render in this fixed order, and each shares the same callback.
        Group("Asked of you", Icons.Filled.AssignmentInd, me.asked, onOpenTranscriptAt)
        Group("You promised", Icons.Filled.TaskAlt, me.promised, onOpenTranscriptAt)
        Group("Still to answer", Icons.Filled.HelpOutline, me.unanswered, onOpenTranscriptAt)
    }
}

/**
 * The first field allows one or two digits, and every later field needs exactly two, so "[4:05]"
 * and "[1:02:03]" match but "[4:5]" does not.
 */
private val TIMESTAMP = Regex("""\[(\d{1,2}(?::\d{2}){1,2})]""")

@Composable
private fun Group(title: String, icon: ImageVector, lines: List<String>, onOpenTranscriptAt: (Long) -> Unit) {
    // An empty list produces no header either, so the card shows only groups that have content.
    if (lines.isEmpty()) return
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(6.dp))
            Text(title, style = MaterialTheme.typography.titleSmall)
        }
        // Only the first timestamp in a line is used because find returns the first match.
        lines.forEach { line ->
            // Timestamp in milliseconds, or null when the line has none or it cannot be parsed
            val ms = TIMESTAMP.find(line)?.groupValues?.get(1)?.let { ts ->
                ts.split(':').map { it.toLongOrNull() ?: return@let null }.let { parts ->
                    when (parts.size) {
                        // For example, "[4:05]" gives (4 * 60 + 5) * 1000 = 245000 ms.
                        2 -> (parts[0] * 60 + parts[1]) * 1000
                        // For example, "[1:02:03]" gives (3600 + 120 + 3) * 1000 = 3723000 ms.
                        3 -> (parts[0] * 3600 + parts[1] * 60 + parts[2]) * 1000
                        else -> null
                    }
                }
            }
            // Padding comes after clickable in the chain, so the indent and vertical padding are
            // part of the tap area.
            Text(
                text = "• $line",
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (ms != null) Modifier.clickable(onClickLabel = "Play from here") {
                            onOpenTranscriptAt(ms)
                        } else Modifier,
                    )
                    .padding(start = 24.dp, top = 4.dp, bottom = 4.dp),
            )
        }
    }
}
