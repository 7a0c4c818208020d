/*
 * Groups meetings under the project that Projects.of assigns them to, newest first, and condenses
 * each group into a Projects.Overview. Decisions and action items come from every meeting in the
 * group, risks from the three latest meetings with insights, and next steps from the single latest
 * one.
 */
package com.syvilin.app.ui.people

import com.syvilin.core.model.Meeting
import com.syvilin.core.projects.Project
import com.syvilin.core.projects.Projects

/** Builds one overview per project from the meetings assigned to it. */
object PeopleOverviews {
    fun overviews(meetings: List<Meeting>, projects: List<Project>): List<Projects.Overview> =
        projects.map { project ->
            val pm = meetings.filter { Projects.of(it, projects)?.id == project.id }
                .sortedByDescending { it.date }
            val withInsights = pm.filter { it.insights != null }
            val freq = HashMap<String, Int>()
            pm.forEach { m ->
                (m.speakers.filter { !it.isPlaceholder }.map { it.name.trim() } +
                    (m.calendarEvent?.attendees ?: emptyList()).map { it.substringBefore('<').trim() })
                    .filter { it.isNotEmpty() && !it.contains('@') }
                    .distinctBy { it.lowercase() }
                    .forEach { freq.merge(it, 1, Int::plus) }
            }
            val decisions = pm.flatMap { m -> m.insights?.decisions.orEmpty().map { Projects.Item(m, it) } }
            val allActions = pm.flatMap { m -> m.insights?.actionItems.orEmpty().map { Projects.OpenAction(it, m) } }
            val openActions = allActions
                .filter { !it.item.done }.sortedByDescending { it.meeting.date }
            val doneCommitments = allActions.count { it.item.done }
            val risks = withInsights.take(3).flatMap { m -> m.insights?.risks.orEmpty().map { Projects.Item(m, it) } }
            // People are ranked by how many meetings name them, with ties broken alphabetically so
            // the order is stable.
            val topPeople = freq.entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key }).map { it.key }
            val nextMeeting = withInsights.firstOrNull()
            // The non-null assertion holds because withInsights keeps only meetings whose insights
            // are set.
            val nextSteps = nextMeeting?.let { m -> m.insights!!.nextSteps.map { Projects.Item(m, it) } }.orEmpty()
            Projects.Overview(
                project, pm, decisions, openActions, doneCommitments, risks, topPeople, nextSteps,
            )
        }
}
