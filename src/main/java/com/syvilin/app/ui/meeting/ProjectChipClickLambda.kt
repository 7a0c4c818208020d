package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState
import com.syvilin.core.projects.Project

/** Menu entry click: closes the menu, then reports the project's id to [onPick]. */
internal fun pickProject(
    onPick: (String) -> Unit,
    project: Project,
    menuOpen: MutableState<Boolean>,
): () -> Unit = {
    menuOpen.value = false
    onPick(project.id)
}
