package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.syvilin.app.ui.projects.ProjectDialog
import com.syvilin.core.model.Meeting
import com.syvilin.core.projects.Project
import com.syvilin.core.projects.Projects

/**
 * The meeting's project on a chip. Its menu opens the project, files the meeting under one of
 * [projects], under none, by title words again, or under a new one made with [onCreate] (name, words, about).
 */
@Composable
internal fun ProjectChip(
    meeting: Meeting,
    projects: List<Project>,
    onSelect: (String?) -> Unit,
    onOpenProject: (String) -> Unit,
    onCreate: (String, String, String) -> Unit,
) {
    val menuOpen = remember { mutableStateOf(false) }
    val editorOpen = remember { mutableStateOf(false) }
    val project = Projects.of(meeting, projects)
    Box {
        AssistChip(
            { menuOpen.value = true },
            projectLabel(project, project != null && meeting.projectId == null),
            leadingIcon = ComposableSingletonsMeetingTabsLambda4.lambda36,
            trailingIcon = ComposableSingletonsMeetingTabsLambda4.lambda37,
        )
        DropdownMenu(menuOpen.value, { menuOpen.value = false }) {
            project?.let { p ->
                DropdownMenuItem(
                    { OpenProjectText(p) },
                    { menuOpen.value = false; onOpenProject(p.id) },
                    leadingIcon = ComposableSingletonsMeetingTabsLambda4.lambda38,
                )
            }
            projects.filter { !it.archived || it.id == project?.id }.forEach { p ->
                DropdownMenuItem(
                    { ProjectNameText(p) },
                    pickProject(onSelect, p, menuOpen),
                    trailingIcon = if (p.id == project?.id) ComposableSingletonsMeetingTabsLambda4.lambda39 else null,
                )
            }
            // An id no project has keeps the title words from filing the meeting (see Projects.of).
            DropdownMenuItem(ComposableSingletonsMeetingTabsLambda4.lambda40, { menuOpen.value = false; onSelect("") })
            DropdownMenuItem(ComposableSingletonsMeetingTabsLambda4.lambda41, { menuOpen.value = false; onSelect(null) })
            DropdownMenuItem(ComposableSingletonsMeetingTabsLambda4.lambda42, { menuOpen.value = false; editorOpen.value = true })
        }
    }
    if (editorOpen.value) ProjectDialog(null, projectEditorSave(onCreate, editorOpen), null) { editorOpen.value = false }
}
