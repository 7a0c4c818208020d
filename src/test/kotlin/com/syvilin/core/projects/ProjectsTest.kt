/*
 * Checks how Projects assigns meetings. Filing by project id wins; otherwise a case-insensitive
 * title-word match decides, and a meeting matching several projects goes to the first in list
 * order. overviewOf then gathers that project's meetings newest first, with their decisions, open
 * action items and a count of done ones.
 */
package com.syvilin.core.projects

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import org.junit.Assert.assertEquals
import org.junit.Test

// A project's page gathers the meetings filed under it or named by its title words.
class ProjectsTest {
    private val acme = Project(id = "p1", name = "Acme", titleWords = listOf("acme"))
    /**
     * Has no title words, so only filed meetings can belong to it.
     */
    private val other = Project(id = "p2", name = "Other")

    private fun meeting(id: String, title: String, at: Long, projectId: String? = null, insights: MeetingInsights? = null) =
        Meeting(id = id, title = title, createdAt = at, projectId = projectId, insights = insights)

    @Test
    fun overviewGathersFiledAndTitledMeetings() {
        val filed = meeting("m1", "Weekly sync", 1, projectId = "p1", insights = MeetingInsights(
            decisions = listOf("Ship in May"),
            actionItems = listOf(ActionItem("a1", "Send deck"), ActionItem("a2", "Book room", done = true)),
        ))
        // ACME matches the lower-case title word.
        val titled = meeting("m2", "ACME kickoff", 2, insights = MeetingInsights(actionItems = listOf(ActionItem("a3", "Call Bo"))))
        // Filed under p2, so the title word that names the first project is ignored.
        val elsewhere = meeting("m3", "Acme pricing", 3, projectId = "p2")
        val overview = Projects.overviewOf(acme, listOf(filed, titled, elsewhere, meeting("m4", "Lunch", 4)), listOf(acme, other))

        // Newest first: createdAt 2 before 1; m3 and m4 are left out.
        assertEquals(listOf("m2", "m1"), overview.meetings.map { it.id })
        assertEquals(listOf("Ship in May"), overview.decisions.map { it.text })
        // Open items follow meeting order, newest meeting first. The ticked a2 only adds to
        // doneActions.
        assertEquals(listOf("a3", "a1"), overview.openActions.map { it.item.id })
        assertEquals(1, overview.doneActions)
        assertEquals(other, Projects.of(elsewhere, listOf(acme, other)))
    }

    @Test
    fun anUnfiledMeetingNamingTwoProjectsBelongsOnlyToTheFirst() {
        val beta = Project(id = "p3", name = "Beta", titleWords = listOf("beta"))
        val both = meeting("m5", "Acme and Beta review", 5)

        // Both projects' words appear in the title, but only the first project listed claims the
        // meeting.
        assertEquals(listOf("m5"), Projects.overviewOf(acme, listOf(both), listOf(acme, beta)).meetings.map { it.id })
        assertEquals(emptyList<String>(), Projects.overviewOf(beta, listOf(both), listOf(acme, beta)).meetings.map { it.id })
    }
}
