package com.syvilin.core.projects

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting

/**
 * Projects group meetings: a meeting belongs to the project it was filed under, or else to the
 * first project whose title words appear in its title. An [Overview] gathers what a project's
 * meetings say.
 */
object Projects {

    /** One line (a decision, risk or next step) and the meeting it came from. */
    class Item(val meeting: Meeting, val text: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Item) return false
            if (text != other.text) return false
            if (meeting != other.meeting) return false
            return true
        }

        override fun hashCode(): Int = text.hashCode() * 31 + meeting.hashCode()

        override fun toString(): String = "Item(text=$text, meeting=$meeting)"
    }

    /** An action item of a project's meeting. */
    class OpenAction(val item: ActionItem, val meeting: Meeting) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenAction) return false
            if (item != other.item) return false
            if (meeting != other.meeting) return false
            return true
        }

        override fun hashCode(): Int = item.hashCode() * 31 + meeting.hashCode()

        override fun toString(): String = "OpenAction(item=$item, meeting=$meeting)"
    }

    class Overview(
        val project: Project,
        val meetings: List<Meeting>,
        val decisions: List<Item>,
        val openActions: List<OpenAction>,
        val doneActions: Int,
        val risks: List<Item>,
        val people: List<String>,
        val nextSteps: List<Item>,
    ) {
        val lastAt: Long? get() = meetings.firstOrNull()?.createdAt

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Overview) return false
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
            result = 31 * result + doneActions
            result = 31 * result + risks.hashCode()
            result = 31 * result + people.hashCode()
            result = 31 * result + nextSteps.hashCode()
            return result
        }

        override fun toString(): String = "Overview(project=$project, meetings=$meetings, decisions=$decisions, openActions=$openActions, doneActions=$doneActions, risks=$risks, people=$people, nextSteps=$nextSteps)"
    }

    /**
     * The project [meeting] belongs to: the one it was filed under, else the first of [projects]
     * with a title word in the meeting's title (ignoring case). A meeting filed under a project
     * that is not in [projects] is not auto-filed elsewhere.
     */
    fun of(meeting: Meeting, projects: List<Project>): Project? {
        meeting.projectId?.let { id -> return projects.firstOrNull { it.id == id } }
        return projects.firstOrNull { p ->
            p.titleWords.any { w -> w.isNotBlank() && meeting.title.contains(w.trim(), ignoreCase = true) }
        }
    }

    /** The overview of [project] built from the meetings that belong to it among all [projects]. */
    fun overviewOf(project: Project, meetings: List<Meeting>, projects: List<Project>): Overview {
        val pm = meetings.filter { of(it, projects)?.id == project.id }
            .sortedByDescending { it.createdAt }
        val withInsights = pm.filter { it.insights != null }
        // Counts meetings per name. Duplicates within one meeting collapse case-insensitively,
        // but the key keeps its casing, so "Ana" and "ana" from different meetings count
        // apart.
        val freq = HashMap<String, Int>()
        pm.forEach { m ->
            (m.speakers.filter { !it.isPlaceholder }.map { it.name.trim() } +
                (m.calendarEvent?.attendees ?: emptyList()).map { it.substringBefore('<').trim() })
                .filter { it.isNotEmpty() && !it.contains('@') }
                .distinctBy { it.lowercase() }
                .forEach { freq.merge(it, 1, Int::plus) }
        }
        val decisions = pm.flatMap { m -> m.insights?.decisions.orEmpty().map { Item(m, it) } }
        val allActions = pm.flatMap { m -> m.insights?.actionItems.orEmpty().map { OpenAction(it, m) } }
        val openActions = allActions
            .filter { !it.item.done }.sortedByDescending { it.meeting.createdAt }
        val doneCommitments = allActions.count { it.item.done }
        // pm is newest first, so these are risks from the three latest analysed meetings.
        val risks = withInsights.take(3).flatMap { m -> m.insights?.risks.orEmpty().map { Item(m, it) } }
        // Ties sort by name: Bo 2, Ana 2, Cy 1 gives Ana, Bo, Cy.
        val topPeople = freq.entries.sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value }.thenBy { it.key }).map { it.key }
        val nextMeeting = withInsights.firstOrNull()
        // nextMeeting comes from withInsights, so insights is non-null here.
        val nextSteps = nextMeeting?.let { m -> m.insights!!.nextSteps.map { Item(m, it) } }.orEmpty()
        return Overview(
            project, pm, decisions, openActions, doneCommitments, risks, topPeople, nextSteps,
        )
    }

    /** [meeting] with its action item [itemId] ticked [done] or not. */
    fun rewriteDone(meeting: Meeting, itemId: String, done: Boolean): Meeting = meeting.withActionDone(itemId, done)
}
