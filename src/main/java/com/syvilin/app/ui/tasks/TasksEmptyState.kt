package com.syvilin.app.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.runtime.Composable
import com.syvilin.app.ui.common.EmptyState
import com.syvilin.core.tasks.ActionItems.Tracked

/**
 * The empty state of the task list. Two phrasings: "no action items at all
 * yet" vs "nothing open", the latter naming the owner filter when one is set.
 */
@Composable
fun LazyItemScope.TasksEmptyState(
    items: List<Tracked>,
    owner: String?,
) {
    // An empty list means nothing has been recorded yet. A non-empty list here means every item is
    // filtered out or finished.
    EmptyState(
        icon = Icons.Outlined.TaskAlt,
        title = if (items.isEmpty()) "No action items yet" else "All done",
        subtitle = if (items.isEmpty()) {
            "Action items from your meeting summaries show up here, grouped by when they're due."
        } else {
            buildString {
                append("Nothing open")
                // The owner is named only while a filter is set. Otherwise the sentence reads
                // "Nothing open."
                if (owner != null) append(" for $owner")
                append(". Tap \"Show done\" to see finished items.")
            }
        },
    )
}
