package com.syvilin.app.ui.tasks

import com.syvilin.app.ui.people.PeopleViewModel
import com.syvilin.app.ui.projects.ProjectsViewModel
import com.syvilin.app.ui.projects.setDone
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.core.projects.Projects.OpenAction
import com.syvilin.core.search.MeetingSearch.Result
import com.syvilin.core.tasks.ActionItems.Tracked

/** Open a search result's meeting, passing along the string the row supplies. */
fun tasksOpenMeeting(onOpenMeeting: (String, String?) -> Unit, r: Result) =
    { clockGmt: String? -> onOpenMeeting(r.meeting.id, clockGmt) }

/** Mark a person's action item done/undone. */
fun peopleSetDone(vm: PeopleViewModel, tracked: Tracked): (Boolean) -> Unit = { done: Boolean ->
    vm.setDone(tracked, done)
}

/** Mark a project's open action done/undone. */
fun projectsSetDone(vm: ProjectsViewModel, action: OpenAction): (Boolean) -> Unit = { done: Boolean ->
    vm.setDone(action, done)
}

/** Enable or disable a scheduled recording. */
fun scheduleSetEnabled(vm: ScheduleViewModel, entry: ScheduleViewModel.Entry): (Boolean) -> Unit =
    { enabled: Boolean -> vm.setEnabled(entry.schedule.id, enabled) }
