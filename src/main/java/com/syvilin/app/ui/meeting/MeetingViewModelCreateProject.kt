/*
 * Creates a project with a random UUID id and a trimmed name and description, appends it to the
 * stored project list, then assigns it to this meeting by that id.
 */
package com.syvilin.app.ui.meeting

import com.syvilin.app.ui.common.words
import com.syvilin.core.projects.Project
import java.util.UUID

suspend fun MeetingViewModel.createProject(name: String, words: String, about: String) {
        // The positional false fills the constructor's final parameter.
        val project = Project(
            id = UUID.randomUUID().toString(),
            name = name.trim(),
            titleWords = words(words),
            about = about.trim(),
            createdAt = System.currentTimeMillis(),
            false,
        )
        container.settingsStore.update { it.copy(projects = it.projects + project) }
        container.pipeline.setProject(meetingId, project.id)
    }
