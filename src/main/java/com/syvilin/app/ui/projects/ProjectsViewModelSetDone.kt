package com.syvilin.app.ui.projects

import androidx.lifecycle.viewModelScope
import com.syvilin.core.projects.Projects
import com.syvilin.core.projects.Projects.OpenAction
import kotlinx.coroutines.launch

/** Mark a record's item done / not — its meeting keeps the change. */
fun ProjectsViewModel.setDone(action: OpenAction, done: Boolean) {
    viewModelScope.launch {
        val itemId = action.item.id
        // When the meeting has no previous markdown, the lambda returns null and rewriteDone is
        // not called.
        container.meetings.update(action.meeting.id) { _, previousMarkdown ->
            previousMarkdown?.let { Projects.rewriteDone(it, itemId, done) }
        }
    }
}
