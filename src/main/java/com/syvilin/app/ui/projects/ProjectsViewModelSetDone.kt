package com.syvilin.app.ui.projects

import androidx.lifecycle.viewModelScope
import com.syvilin.core.projects.Projects
import com.syvilin.core.projects.Projects.OpenAction
import kotlinx.coroutines.launch

/** Mark a record's item done / not — its meeting keeps the change. */
fun ProjectsViewModel.setDone(action: OpenAction, done: Boolean) {
    viewModelScope.launch {
        val itemId = action.item.id
        container.meetings.update(action.meeting.id) { Projects.rewriteDone(it, itemId, done) }
    }
}
