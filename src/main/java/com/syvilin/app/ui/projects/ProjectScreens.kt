package com.syvilin.app.ui.projects

import com.syvilin.app.ui.common.words
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syvilin.app.appContainer
import com.syvilin.app.ui.common.SectionTitle
import com.syvilin.app.ui.people.date
import com.syvilin.core.ask.AskScope
import com.syvilin.core.model.Meeting
import com.syvilin.core.projects.Project
import com.syvilin.core.projects.Projects
import com.syvilin.core.projects.Projects.Overview
import java.util.UUID

/** Every project as a card, finished ones last, with New project. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectsScreen(onBack: () -> Unit, onOpenProject: (String) -> Unit) {
    val container = appContainer()
    val vm: ProjectsViewModel = viewModel { ProjectsViewModel(container) }
    val overviews = vm.overviews.collectAsState()
    val creating = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ComposableSingletonsProjectScreensLambda1.projects.Content() },
                navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsProjectScreensLambda1.back.Content() } },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { creating.value = true },
                icon = { ComposableSingletonsProjectScreensLambda1.add.Content() },
                text = { ComposableSingletonsProjectScreensLambda1.newProject.Content() },
            )
        },
    ) { pad ->
        val all = overviews.value.orEmpty()
        LazyColumn(Modifier.padding(pad).fillMaxSize(), contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 96.dp)) {
            items(all.filterNot { it.project.archived }, key = { it.project.id }) { ProjectRow(it, onOpenProject) }
            val finished = all.filter { it.project.archived }
            if (finished.isNotEmpty()) {
                item(key = "finished") { ComposableSingletonsProjectScreensLambda5.finished.Content() }
                items(finished, key = { it.project.id }) { ProjectRow(it, onOpenProject) }
            }
        }
    }
    if (creating.value) {
        ProjectDialog(null, { name, words, about, archived ->
            creating.value = false
            val now = System.currentTimeMillis()
            vm.save(Project(UUID.randomUUID().toString(), name.trim(), words(words), about.trim(), now, archived))
        }, null) { creating.value = false }
    }
}

@Composable
internal fun ProjectRow(overview: Overview, onOpenProject: (String) -> Unit) {
    ListItem(
        headlineContent = { Text(overview.project.name, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        modifier = Modifier.clickable(onClick = ProjectOpenAction(onOpenProject, overview, 0)),
        supportingContent = {
            Text(
                listOfNotNull(
                    "${overview.meetings.size} meeting${if (overview.meetings.size == 1) "" else "s"}",
                    overview.openActions.size.takeIf { it > 0 }?.let { "$it open action${if (it == 1) "" else "s"}" },
                    overview.lastAt?.let { "last ${date(it)}" },
                ).joinToString(" · "),
            )
        },
        leadingContent = { ComposableSingletonsProjectScreensLambda1.folder.Content() },
    )
}

/** One project: its meetings, decisions, open actions, risks, people and next steps. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectScreen(
    id: String,
    onBack: () -> Unit,
    onOpenMeeting: (String) -> Unit,
    onOpenPerson: (String) -> Unit,
    onAskAll: () -> Unit,
) {
    val container = appContainer()
    val vm: ProjectsViewModel = viewModel { ProjectsViewModel(container) }
    val overviews = vm.overviews.collectAsState()
    val overview = overviews.value?.firstOrNull { it.project.id == id }
    val editing = remember { mutableStateOf(false) }
    val showAllDecisions = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(overview?.project?.name ?: "Project", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack) { ComposableSingletonsProjectScreensLambda1.returnBack.Content() } },
                actions = {
                    if (overview != null) {
                        IconButton(onClick = { editing.value = true }) { ComposableSingletonsProjectScreensLambda1.edit.Content() }
                    }
                },
            )
        },
    ) { pad ->
        if (overview != null) {
            LazyColumn(
                Modifier.padding(pad).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = ProjectLazyContent(overview, vm, onAskAll, onOpenPerson, onOpenMeeting, showAllDecisions),
            )
        }
    }
    if (editing.value && overview != null) {
        ProjectDialog(overview.project, ProjectSaveAction(vm, overview, editing), {
            editing.value = false
            vm.delete(overview.project.id)
            onBack()
        }) { editing.value = false }
    }
}

/** Name, title words and about of a new or existing project, with Finished, Save, Cancel and Delete project. */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun ProjectDialog(
    project: Project?,
    onSave: (String, String, String, Boolean) -> Unit,
    onDelete: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val name = remember(project) { ProjectFieldState(project, 0)() as MutableState<String> }
    val words = remember(project) { ProjectFieldState(project, 1)() as MutableState<String> }
    val about = remember(project) { ProjectFieldState(project, 2)() as MutableState<String> }
    val archived = remember(project) { ProjectFieldState(project, 3)() as MutableState<Boolean> }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = ProjectDialogConfirm(onSave, name, words, about, archived), enabled = name.value.isNotBlank()) {
                ComposableSingletonsProjectScreensLambda5.save.Content()
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { ComposableSingletonsProjectScreensLambda5.cancel.Content() } },
        title = { Text(if (project == null) "New project" else "Edit project") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { ComposableSingletonsProjectScreensLambda1.name.Content() })
                OutlinedTextField(words.value, { words.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { ComposableSingletonsProjectScreensLambda1.titleWords.Content() },
                    placeholder = { ComposableSingletonsProjectScreensLambda1.apollo.Content() },
                    supportingText = { ComposableSingletonsProjectScreensLambda1.meetingsHint.Content() })
                OutlinedTextField(about.value, { about.value = it }, Modifier.fillMaxWidth(), minLines = 2,
                    label = { ComposableSingletonsProjectScreensLambda1.about.Content() })
                if (project != null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(archived.value, { archived.value = it })
                        Text("Finished")
                    }
                    if (onDelete != null) {
                        TextButton(onClick = onDelete) { Text("Delete project", color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        },
    )
}

/** About, counts, the people involved and "Ask about this project". */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ProjectHeader(overview: Overview, vm: ProjectsViewModel, onAsk: () -> Unit, onOpenPerson: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (overview.project.about.isNotBlank()) Text(overview.project.about, style = MaterialTheme.typography.bodyMedium)
        Text(
            listOfNotNull(
                "${overview.meetings.size} meeting${if (overview.meetings.size == 1) "" else "s"}",
                "${overview.openActions.size} open",
                overview.doneActions.takeIf { it > 0 }?.let { "$it done" },
                overview.project.titleWords.takeIf { it.isNotEmpty() }?.let { "title words: " + it.joinToString(", ") },
            ).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (overview.people.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                overview.people.forEach { person -> AssistChip(onClick = { onOpenPerson(person) }, label = { Text(person) }) }
            }
        }
        FilledTonalButton(onClick = {
            // The project becomes the ask scope before the ask screen opens.
            vm.container.askScope.value = AskScope(project = overview.project)
            onAsk()
        }) { ComposableSingletonsProjectScreensLambda5.ask.Content() }
    }
}

@Composable
internal fun EmptyProject() = ComposableSingletonsProjectScreensLambda5.noMeetings.Content()

@Composable
internal fun NextStepsTitle(overview: Overview) = SectionTitle("Next steps (from ${overview.nextSteps.first().meeting.title})")

@Composable
internal fun NextStepRow(step: Projects.Item) = Text("• " + step.text, style = MaterialTheme.typography.bodyMedium)

@Composable
internal fun OpenActionsTitle(overview: Overview) = SectionTitle("Open actions · ${overview.openActions.size}")

/** An open action with a tick box; the text opens its meeting. */
@Composable
internal fun OpenActionRow(action: Projects.OpenAction, onOpenMeeting: (String) -> Unit, vm: ProjectsViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = action.item.done, onCheckedChange = { vm.setDone(action, it) })
        Column(Modifier.weight(1f).clickable { onOpenMeeting(action.meeting.id) }) {
            Text(action.item.task, style = MaterialTheme.typography.bodyMedium)
            Text(
                listOfNotNull(action.item.owner, action.item.dueDate ?: action.item.dueDateIso, action.meeting.title).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
internal fun DecisionsTitle(overview: Overview) = SectionTitle("Decisions · ${overview.decisions.size}")

@Composable
internal fun DecisionRow(decision: Projects.Item, onOpenMeeting: (String) -> Unit) = ItemRow(decision, onOpenMeeting)

@Composable
internal fun MoreDecisionsButton(showAll: MutableState<Boolean>, overview: Overview) {
    TextButton(onClick = { showAll.value = true }) { Text("Show all ${overview.decisions.size}") }
}

@Composable
internal fun RisksTitle() = ComposableSingletonsProjectScreensLambda5.risks.Content()

@Composable
internal fun RiskRow(risk: Projects.Item, onOpenMeeting: (String) -> Unit) = ItemRow(risk, onOpenMeeting)

@Composable
internal fun ProjectMeetingsTitle() = ComposableSingletonsProjectScreensLambda5.meetings.Content()

@Composable
internal fun ProjectMeetingRow(meeting: Meeting, onOpenMeeting: (String) -> Unit) {
    Card(Modifier.fillMaxWidth().clickable { onOpenMeeting(meeting.id) }) {
        Column(Modifier.padding(12.dp)) {
            Text(meeting.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(date(meeting.createdAt), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** An item from a meeting, with the meeting's title and date under it; tapping opens the meeting. */
@Composable
private fun ItemRow(item: Projects.Item, onOpenMeeting: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().clickable { onOpenMeeting(item.meeting.id) }.padding(vertical = 4.dp)) {
        Text(item.text, style = MaterialTheme.typography.bodyMedium)
        Text(
            item.meeting.title + " · " + date(item.meeting.createdAt),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
