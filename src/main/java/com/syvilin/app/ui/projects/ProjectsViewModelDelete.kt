package com.syvilin.app.ui.projects

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Removes a project from the device and detaches it from any meeting that pointed at it. */
fun ProjectsViewModel.delete(id: String) {
    viewModelScope.launch {
        container.settingsStore.update { settingsValue -> settingsValue.copy(projects = settingsValue.projects.filterNot { project -> project.id == id }) }
        // Runs after the settings update returns, so meetings are detached once the project is
        // gone. An unknown id changes nothing.
        container.meetings.all().filter { meetingRecord -> meetingRecord.projectId == id }
            .forEach { meetingRecord -> container.pipeline.setProject(meetingRecord.id, null) }
    }
}
