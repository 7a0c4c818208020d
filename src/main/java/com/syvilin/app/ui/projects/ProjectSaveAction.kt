/*
 * Saves edits from the project dialog: it first sets the given flag to false, then builds an
 * updated Project and hands it to the view model.
 */
package com.syvilin.app.ui.projects

import com.syvilin.app.ui.common.words
import androidx.compose.runtime.MutableState
import com.syvilin.core.projects.Project

class ProjectSaveAction(
    private val model: ProjectsViewModel,
    private val overview: com.syvilin.core.projects.Projects.Overview,
    private val state: MutableState<Boolean>,
) : Function4<String, String, String, Boolean, Unit> {
    override operator fun invoke(name: String, words: String, about: String, archived: Boolean) {
        state.value = false
        // The existing id and createdAt are kept, so the save targets the same project; name and
        // about are trimmed, and the words helper converts the words text.
        val updated = Project(
            id = overview.project.id,
            name = name.trim(),
            titleWords = words(words),
            about = about.trim(),
            createdAt = overview.project.createdAt,
            archived = archived,
        )
        // Persists the project through the settings store in the view model's scope
        model.save(updated)
    }
}
