package com.syvilin.app.ui.projects

import com.syvilin.core.projects.Projects
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class ProjectOpenAction(
    private val onOpenProject: Function1<String, Unit>,
    private val overview: Projects.Overview,
    private val classId: Int,
) : Function0<Unit> {
    /**
     * Both classId values pass the overview's project id to onOpenProject.
     */
    override operator fun invoke() {
        when (classId) {
            0 -> onOpenProject(overview.project.id)
            else -> onOpenProject(overview.project.id)
        }
    }
}
