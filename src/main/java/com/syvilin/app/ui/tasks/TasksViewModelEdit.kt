package com.syvilin.app.ui.tasks

import androidx.lifecycle.viewModelScope

import com.syvilin.core.tasks.ActionItems

import java.time.LocalDate

import kotlinx.coroutines.launch

/** Edit a task in place, wherever it was extracted from. */
fun TasksViewModel.edit(t: ActionItems.Tracked, task: String, owner: String?, due: LocalDate?) {
    viewModelScope.launch {
        val id = t.item.id
        // Only the meeting given by t.meetingId is updated; the task is located there by its item
        // id.
        container.meetings.update(t.meetingId) { it.editActionItem(id, task, owner, due) }
    }
}
