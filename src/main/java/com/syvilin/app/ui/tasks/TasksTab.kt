package com.syvilin.app.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syvilin.app.appContainer
import com.syvilin.app.ui.common.dueLabel
import com.syvilin.core.tasks.ActionItems
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The Tasks tab: the owner and "Show done" chips, then the action items of every meeting grouped
 * by when they are due. A tick marks an item done in its meeting, a tap opens the meeting, and the
 * pencil opens the edit dialog.
 */
@Composable
fun TasksTab(onOpenMeeting: (String) -> Unit, modifier: Modifier = Modifier) {
    val container = appContainer()
    val vm: TasksViewModel = viewModel { TasksViewModel(container) }
    val tasks by vm.items.collectAsStateWithLifecycle()
    val owner = vm.owner.collectAsStateWithLifecycle()
    val showDone = vm.showDone.collectAsStateWithLifecycle()
    val editing = remember { mutableStateOf<ActionItems.Tracked?>(null) }
    val owners = remember(tasks) { ActionItems.owners(tasks) }
    // Owner filter first, then done items only while "Show done" is on.
    val shown = tasks.filter { (owner.value == null || it.item.owner?.trim() == owner.value) && (showDone.value || !it.item.done) }
    val groups = ActionItems.groups(shown, LocalDate.now())
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { TasksFilterRow(vm, owners, showDone, owner) }
        // The empty state shows when there are no groups or every group is done.
        if (groups.all { it.first == ActionItems.Bucket.DONE }) item { TasksEmptyState(tasks, owner.value) }
        for ((bucket, items) in groups) {
            item(key = "header-" + bucket.name) {
                Text(
                    "${bucket.title.uppercase()} · ${items.size}",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = if (bucket == ActionItems.Bucket.OVERDUE) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
                )
            }
            items(items.size, key = { "${items[it].meetingId}/${items[it].item.id}" }) { index ->
                TasksBucketItem(items, bucket, vm, onOpenMeeting, editing, index)
            }
        }
    }
    editing.value?.let { EditActionItemDialog(it, vm, editing) }
}

/** "Edit action item": task, owner and due date; Save writes them into the item's meeting. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditActionItemDialog(tracked: ActionItems.Tracked, vm: TasksViewModel, editing: MutableState<ActionItems.Tracked?>) {
    val task = remember(tracked) { mutableStateOf(tracked.item.task) }
    val who = remember(tracked) { mutableStateOf(tracked.item.owner.orEmpty()) }
    val due = remember(tracked) { mutableStateOf(tracked.due) }
    val showPicker = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { editing.value = null },
        title = { Text("Edit action item") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(task.value, { task.value = it }, label = { Text("Task") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(who.value, { who.value = it }, label = { Text("Owner") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedButton(onClick = { showPicker.value = true }) {
                    Text(due.value?.let { "Due " + dueLabel(it) } ?: "Set due date")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                vm.edit(tracked, task.value, who.value, due.value)
                editing.value = null
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = { editing.value = null }) { Text("Cancel") } },
    )
    if (showPicker.value) {
        // The picker works in UTC milliseconds at midnight.
        val state = rememberDatePickerState(due.value?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli())
        DatePickerDialog(
            onDismissRequest = { showPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    due.value = state.selectedDateMillis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() }
                    showPicker.value = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { due.value = null; showPicker.value = false }) { Text("Clear") }
                TextButton(onClick = { showPicker.value = false }) { Text("Cancel") }
            },
        ) { DatePicker(state) }
    }
}
