/*
 * Lays out a tab's text in a vertically centred row and adds a count badge after the text only in
 * the case checked below.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun MeetingTabLabel(index: Int, unanswered: Int, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label)
        // Only the Questions tab shows the unanswered-count badge
        if (index == 3 && unanswered > 0) {
            // For example, index 3 with unanswered 2 shows the label, a 6 dp gap, then a badge
            // reading 2; with unanswered 0 only the label is drawn.
            Spacer(Modifier.width(6.dp))
            Badge { UnansweredBadgeText(unanswered) }
        }
    }
}
