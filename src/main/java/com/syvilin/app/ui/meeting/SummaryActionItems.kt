/*
 * Renders the meeting's action items as a card with one row per item. Each row has a checkbox, the
 * task text struck through when done, and an optional line showing owner, due date and priority.
 * The checkbox reads its state only from item.done and passes a toggle to setActionItemDone along
 * with the item. So the box changes only when a recomposition supplies insights whose items are
 * updated.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.core.model.MeetingInsights

class SummaryActionItems(private val insights: MeetingInsights, private val vm: MeetingViewModel) {

    @Composable
    fun Content() {
        SectionCard("Action items", Icons.Outlined.TaskAlt) {
            for (item in insights.actionItems) {
                Row(verticalAlignment = Alignment.Top) {
                    Checkbox(
                        checked = item.done,
                        onCheckedChange = { checked -> vm.setActionItemDone(item, checked) },
                    )
                    // The 12 dp top padding moves the text column down relative to the checkbox,
                    // since the row aligns its children to the top.
                    Column(Modifier.padding(top = 12.dp)) {
                        Text(
                            item.task,
                            textDecoration = if (item.done) TextDecoration.LineThrough else null,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Owner, due date and priority, each only when present
                        val meta = listOfNotNull(
                            item.owner?.let { "\ud83d\udc64 $it" },
                            item.dueDate?.let { "\ud83d\udcc5 $it" },
                            item.priority?.let { "\u2691 $it" },
                        ).joinToString("   ")
                        // With no owner, due date or priority, the joined string is empty and the
                        // second line is skipped; with only an owner and a priority, the two parts
                        // are joined by three spaces.
                        if (meta.isNotEmpty()) {
                            Text(
                                meta,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
    }
}
