package com.syvilin.app.ui.projects

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.core.projects.Projects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Holds state for the projects UI. The overview list is null until the first combined value
 * arrives, which tells loading apart from an empty list. Upstreams stay active for 5 seconds after
 * the last collector leaves, so a brief resubscribe reuses them.
 */
class ProjectsViewModel(val container: AppContainer) : ViewModel() {

    /** All on-device projects as card overviews, most recently touched first. Built off the main thread. */
    val overviews: StateFlow<List<ProjectOverview>?> =
        combine(
            container.meetings.meetings,
            // Starts from the projects already in settings so the list is never empty while loading.
            container.settingsStore.tags.map { settings -> settings.projects }
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), container.settings().projects)
        ) { meetingRecords, projectList ->
            projectList.map { project -> Projects.overviewOf(project, meetingRecords, projectList) }
                .sortedByDescending { overview -> overview.project.lastEditedMs }
        }
            .flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
}
