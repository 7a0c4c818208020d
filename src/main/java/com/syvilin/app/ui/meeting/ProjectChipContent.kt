package com.syvilin.app.ui.meeting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.core.projects.Project

/** "Open <name>" label for a project. */
@Composable
internal fun OpenProjectText(current: Project) {
    Text("Open " + current.name)
}

/** The project's name as a label. */
@Composable
internal fun ProjectNameText(current: Project) {
    Text(current.name)
}

/** Editor title: a new project when there is none yet, else editing the current one. */
@Composable
internal fun ProjectEditorTitle(current: Project?) {
    // A null project means none exists yet, so the editor is creating one.
    Text(if (current == null) "New project" else "Edit project")
}
