package com.syvilin.app.ui.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syvilin.app.ui.common.TaskRow
import com.syvilin.core.tasks.ActionItems.Bucket
import com.syvilin.core.tasks.ActionItems.Tracked

/**
 * One row inside a bucket section. Rows in the OVERDUE bucket are shown as
 * overdue; editing a row stores it in [editing].
 */
@Composable
fun LazyItemScope.TasksBucketItem(
    items: List<Tracked>,
    bucket: Bucket,
    vm: TasksViewModel,
    onOpenMeeting: (String) -> Unit,
    editing: MutableState<Tracked?>,
    index: Int,
) {
    // index must lie within items. An out-of-range index throws.
    val tracked = items[index]
    // Overdue styling follows the bucket alone. The item's own date is not checked again here.
    TaskRow(
        tracked = tracked,
        overdue = bucket == Bucket.OVERDUE,
        onToggle = remember(vm, tracked) { tasksSetDone(vm, tracked) },
        onOpenMeeting = remember(onOpenMeeting, tracked) {
            // Callbacks are keyed on tracked by equality, so a changed item rebuilds its
            // callbacks.
            tasksOpenFromTracked(onOpenMeeting, tracked)
        },
        onEdit = remember(tracked) { { editing.value = tracked } },
    )
}
