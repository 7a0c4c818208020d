/*
 * Invoking the action passes the overview's project id to onOpenProject, and every classId makes
 * that same call.
 */
package com.syvilin.app.ui.projects

import com.syvilin.core.projects.Projects

class ProjectOpenAction(
    private val onOpenProject: Function1<String, Unit>,
    private val overview: Projects.Overview,
    private val classId: Int,
) : Function0<Unit> {
    override operator fun invoke() {
        when (classId) {
            0 -> onOpenProject(overview.project.id)
            else -> onOpenProject(overview.project.id)
        }
    }
}
