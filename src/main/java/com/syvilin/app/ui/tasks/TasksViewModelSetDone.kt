package com.syvilin.app.ui.tasks

import androidx.lifecycle.viewModelScope

import com.syvilin.core.tasks.ActionItems

import kotlinx.coroutines.launch

/** Mark a task as done or open again in the meeting it belongs to. */
fun TasksViewModel.setDone(t: ActionItems.Tracked, done: Boolean) {
    viewModelScope.launch {
        // Launched in viewModelScope, so the update is cancelled if the view model is cleared
        // first.
        container.meetings.update(t.meetingId) { it.markActionItem(t.item.id, done) }
    }
}

/** Mark a single action item done/undone. */
fun tasksSetDone(vm: TasksViewModel, tracked: ActionItems.Tracked): (Boolean) -> Unit = { done: Boolean ->
    vm.setDone(tracked, done)
}
