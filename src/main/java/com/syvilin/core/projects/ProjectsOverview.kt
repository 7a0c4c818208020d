/*
 * Gathers a project's summary: its meetings, decisions, open actions, a count of finished actions,
 * risks, people and next steps. Equality, hashing and text form all cover the same eight fields,
 * so two overviews match only when every list and the count match.
 */
package com.syvilin.core.projects

import com.syvilin.core.model.Meeting

class ProjectsOverview(
    val project: Project,
    val meetings: List<Meeting>,
    val decisions: ArrayList<Any?>,
    val openActions: List<ProjectsOpenAction>,
    val doneActions: Int,
    val risks: ArrayList<Any?>,
    val people: ArrayList<Any?>,
    val nextSteps: List<Any?>,
) {
    /**
     * Reads the first meeting's creation time, which is the latest only if the list runs newest
     * first; null when the list is empty.
     */
    val lastAt: Long? get() = meetings.firstOrNull()?.createdAt

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectsOverview) return false
        if (project != other.project) return false
        if (meetings != other.meetings) return false
        if (decisions != other.decisions) return false
        if (openActions != other.openActions) return false
        if (doneActions != other.doneActions) return false
        if (risks != other.risks) return false
        if (people != other.people) return false
        if (nextSteps != other.nextSteps) return false
        return true
    }

    override fun hashCode(): Int {
        var result = project.hashCode()
        result = 31 * result + meetings.hashCode()
        result = 31 * result + decisions.hashCode()
        result = 31 * result + openActions.hashCode()
        // The done count is already an Int, so it is added straight in with no hash call.
        result = 31 * result + doneActions
        result = 31 * result + risks.hashCode()
        result = 31 * result + people.hashCode()
        result = 31 * result + nextSteps.hashCode()
        return result
    }

    override fun toString(): String = "Overview(project=$project, meetings=$meetings, decisions=$decisions, openActions=$openActions, doneActions=$doneActions, risks=$risks, people=$people, nextSteps=$nextSteps)"
}
