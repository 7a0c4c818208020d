package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.syvilin.app.ui.projects.ProjectsViewModel
import com.syvilin.app.ui.projects.save
import com.syvilin.app.ui.common.words
import com.syvilin.core.projects.Project
import java.util.UUID
import kotlinx.coroutines.launch

/** Editor save callback: closes the editor, then hands name, words and about on to [onSave]. */
internal fun projectEditorSave(
    onSave: (String, String, String) -> Unit,
    editorOpen: MutableState<Boolean>,
): (String, String, String, Boolean) -> Unit = { name, aliases, about, _ ->
    editorOpen.value = false
    onSave(name, aliases, about)
}

/** Editor save callback that closes the editor and persists a brand-new project. */
internal fun ProjectsViewModel.saveNewProject(
    editorOpen: MutableState<Boolean>,
): (String, String, String, Boolean) -> Unit = { name, aliases, systemPromptOverride, _ ->
    editorOpen.value = false
    val project = Project(
        UUID.randomUUID().toString(),
        name.trim(),
        words(aliases),
        systemPromptOverride.trim(),
        System.currentTimeMillis(),
        false,
    )
    viewModelScope.launch {
        // Launched on viewModelScope, so the editor is already closed before the save completes.
        // The new project gets a random UUID and the current time, and the trailing Boolean
        // argument is ignored.
        save(project)
    }
}
