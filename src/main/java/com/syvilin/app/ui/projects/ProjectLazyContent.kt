/*
 * Turns a project Overview into lazy-list rows: a header always, then next steps, open actions,
 * decisions, risks and meetings, each with its title only when that list has entries. The class is
 * a function from LazyListScope to Unit, so it can serve directly as list content. invoke reads
 * showAllDecisions, a MutableState also handed to MoreDecisionsButton, so a change to its value
 * rebuilds the decision rows.
 */
package com.syvilin.app.ui.projects

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.syvilin.core.projects.Projects.Overview

class ProjectLazyContent(
    private val overview: Overview,
    private val viewModel: ProjectsViewModel,
    private val onAsk: () -> Unit,
    private val onOpenPerson: (String) -> Unit,
    private val onOpenMeeting: (String) -> Unit,
    private val showAllDecisions: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(key = "head") { ProjectHeader(overview, viewModel, onAsk, onOpenPerson) }
        // An empty meeting list adds a placeholder under the header, but the sections below still
        // appear if their own lists have entries.
        if (overview.meetings.isEmpty()) {
          scope.item(key = "empty") { EmptyProject() }
        }
        val nextSteps = overview.nextSteps
        if (!nextSteps.isEmpty()) {
          scope.item(key = "next-title") { NextStepsTitle(overview) }
          // Keys join a section prefix with the meeting id, so the same meeting and text in two
          // sections still give different keys.
          scope.items(nextSteps, key = { "next-" + it.meeting.id + "/" + it.text }) { step -> NextStepRow(step) }
        }
        val openActions = overview.openActions
        if (!openActions.isEmpty()) {
          scope.item(key = "open-title") { OpenActionsTitle(overview) }
          scope.items(openActions, key = { "open-" + it.meeting.id + "/" + it.item.id }) { action -> OpenActionRow(action, onOpenMeeting, viewModel) }
        }
        val decisions = overview.decisions
        if (!decisions.isEmpty()) {
          scope.item(key = "dec-title") { DecisionsTitle(overview) }
          // Only the first eight decisions show until the list is expanded.
          val list = if (showAllDecisions.value) decisions else decisions.take(8)
          scope.items(list, key = { "dec-" + it.meeting.id + "/" + it.text }) { decision -> DecisionRow(decision, onOpenMeeting) }
          // With 12 decisions collapsed, 8 rows show plus this button; with exactly 8, no button
          // is added.
          if (decisions.size > 8 && !showAllDecisions.value) {
            scope.item(key = "dec-more") { MoreDecisionsButton(showAllDecisions, overview) }
          }
        }
        val risks = overview.risks
        if (!risks.isEmpty()) {
          scope.item(key = "risk-title") { RisksTitle() }
          scope.items(risks, key = { "risk-" + it.meeting.id + "/" + it.text }) { risk -> RiskRow(risk, onOpenMeeting) }
        }
        val meetings = overview.meetings
        if (!meetings.isEmpty()) {
          scope.item(key = "meetings-title") { ProjectMeetingsTitle() }
          scope.items(meetings, key = { it.id }) { meeting -> ProjectMeetingRow(meeting, onOpenMeeting) }
        }
      }
}
