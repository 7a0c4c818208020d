package com.syvilin.app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.syvilin.core.tasks.ActionItems
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * One action item as a card: a checkbox that reports the new done state to [onToggle], the task
 * (struck through when done) and a line "owner · due … · priority · from <meeting>", in the error
 * colour when [overdue]. A tap on the card opens its meeting and the pencil edits it, each only
 * when given.
 */
@Composable
fun TaskRow(
    tracked: ActionItems.Tracked,
    onToggle: (Boolean) -> Unit,
    overdue: Boolean = false,
    onOpenMeeting: (() -> Unit)? = null,
    onEdit: (() -> Unit)? = null,
) {
    val modifier = if (onOpenMeeting != null) Modifier.fillMaxWidth().clickable(onClick = onOpenMeeting) else Modifier.fillMaxWidth()
    Card(modifier = modifier) {
        Row(modifier = Modifier.padding(top = 4.dp, end = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = tracked.item.done, onCheckedChange = onToggle)
            Column(modifier = Modifier.weight(1f)) {
                val item = tracked.item
                Text(
                    item.task,
                    textDecoration = if (item.done) TextDecoration.LineThrough else null,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Prefer the resolved due date, fall back to the raw due-date text of the item.
                val date = tracked.due
                val due = if (date != null) "due ${dueLabel(date)}" else item.dueDate?.let { "due $it" }
                val prio = item.priority?.takeIf { it.isNotBlank() }?.let { "$it priority" }
                // Null parts are dropped: with no owner or due date and priority "high", this
                // gives "high priority · from Standup".
                val meta = listOfNotNull(item.owner, due, prio, "from ${tracked.meetingTitle}").joinToString(" · ")
                Text(
                    meta,
                    color = if (overdue) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (onEdit != null) {
                IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, "Edit") }
            }
        }
    }
}

/**
 * A due date as people say it: "today", "tomorrow", "yesterday", a weekday name within the coming
 * week ("Friday"), else "12 Mar", with the year added when it is not this year ("12 Mar 2027").
 */
fun dueLabel(date: LocalDate, today: LocalDate = LocalDate.now()): String = when {
    date == today -> "today"
    date == today.plusDays(1) -> "tomorrow"
    date == today.minusDays(1) -> "yesterday"
    date.isAfter(today) && date.isBefore(today.plusDays(7)) -> date.format(DateTimeFormatter.ofPattern("EEEE"))
    date.year == today.year -> date.format(DateTimeFormatter.ofPattern("d MMM"))
    else -> date.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
}
