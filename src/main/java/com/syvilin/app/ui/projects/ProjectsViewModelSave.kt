/*
 * Inserts or replaces a project in the settings-held list, launching the update in the view
 * model's scope.
 */
package com.syvilin.app.ui.projects

import androidx.lifecycle.viewModelScope
import com.syvilin.core.projects.Project
import kotlinx.coroutines.launch

/** Create or edit a project — it lives on the device, kept in settings. */
fun ProjectsViewModel.save(project: Project) {
    viewModelScope.launch {
        container.settingsStore.update { settingsValue ->
            val projectList = settingsValue.projects
            // Matching is by id alone, so an edited project keeps its list position, while a new
            // id is appended last.
            if (projectList.any { existing -> existing.id == project.id }) {
                settingsValue.copy(projects = projectList.map { existing -> if (existing.id == project.id) project else existing })
            } else {
                settingsValue.copy(projects = projectList + project)
            }
        }
    }
}
