/*
 * Builds the home screen as a five-tab scaffold for meetings, notes, tasks, people and schedule. Its lists, search
 * results, filter values, badge count and banners all come from HomeViewModel flows collected with
 * the lifecycle, and every navigation leaves through the callbacks HomeScreen receives. The record
 * button, the prep card and launch requests from the app container's holder all call
 * requestRecording. That call either reopens a running recording or checks permissions and then
 * awaits vm.startRecording. Swipes and accessibility actions both delete through delete into the
 * container's deletions, while the smaller composables below draw rows, banners, status text,
 * filter chips and the swipe wrapper.
 */
package com.syvilin.app.ui.home

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.syvilin.app.LaunchRequest
import com.syvilin.app.appContainer
import com.syvilin.app.data.Deletions
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.ui.people.PeopleTab
import com.syvilin.app.ui.schedule.ScheduleTab
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.tasks.TasksTab
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.library.MeetingList
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Note
import com.syvilin.core.search.MeetingSearch

import java.text.DateFormat
import java.util.Date

import kotlinx.coroutines.launch

/**
 * MIME filters handed to the OpenDocument picker by the Import button; only files matching one of
 * them can be chosen. The generic octet-stream entry lets files reported with the plain binary
 * type be picked too, and vm.importAudio fails for anything it can't turn into a meeting.
 */
val IMPORT_TYPES = arrayOf(
    "audio/*",
    "video/*",
    "text/*",
    "application/x-subrip",
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "application/octet-stream",
)

/**
 * Decides whether the search text reads as a question. matches() needs the whole string to fit, so
 * it holds when the text starts with one of the listed words as a whole word, in any case, or ends
 * with "?". Examples: "Who owns the budget" and "budget?" match; "whose budget" does not, because
 * \b fails between "who" and "s"; plain "budget" does not.
 */
val QUESTION = Regex(
    "(?i)^(what|who|when|where|why|how|which|did|do|does|is|are|was|were|can|could|should|will|has|have)\\b.*|.*\\?$",
)

/**
 * Home: meetings, notes, tasks, people and schedule tabs with search, filters, the record button and a settings entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onOpenMeeting: (String) -> Unit,
    onOpenNote: (String) -> Unit,
    onOpenRecording: () -> Unit,
    onOpenSettings: () -> Unit,
    onSearchResultOpen: (meetingId: String, segmentId: String) -> Unit,
    onAsk: (String?) -> Unit,
    onOpenPerson: (String) -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenProjects: () -> Unit,
    onEditSchedule: (String?) -> Unit,
    onOpenSettingsPage: (SettingsPage) -> Unit,
    onOpenSetup: () -> Unit,
    initialTab: Int,
) {
    // The factory lambda runs only when the view model store has no HomeViewModel yet, so
    // recompositions and configuration changes reuse one instance built from this container.
    val container = appContainer()
    val vm: HomeViewModel = viewModel { HomeViewModel(container) }
    // Each flow is collected only while the lifecycle is at least STARTED, and each new value
    // recomposes just the parts that read it.
    val meetings by vm.meetings.collectAsStateWithLifecycle()
    val notes by vm.notes.collectAsStateWithLifecycle()
    val searchResults by vm.searchResults.collectAsStateWithLifecycle()
    val query by vm.query.collectAsStateWithLifecycle()
    val filter by vm.filter.collectAsStateWithLifecycle()
    val people by vm.people.collectAsStateWithLifecycle()
    val types by vm.types.collectAsStateWithLifecycle()
    val hasMeetings by vm.hasMeetings.collectAsStateWithLifecycle()
    val dueTasks by vm.dueTasks.collectAsStateWithLifecycle()
    val recordingState by vm.recording.collectAsStateWithLifecycle()
    val needsSetup by vm.needsSetup.collectAsStateWithLifecycle()
    val firstRun by vm.firstRun.collectAsStateWithLifecycle()
    // The very first open goes straight to setup, once: closed early, setup is offered by its banner.
    var setupOpened by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(firstRun) {
        if (firstRun && !setupOpened) { setupOpened = true; onOpenSetup() }
    }
    val prep by vm.prep.collectAsStateWithLifecycle()
    // Tab index: 0 meetings, 1 notes, 2 tasks, 3 people, 4 schedule. rememberSaveable keeps the chosen tab across
    // configuration changes and state restoration, so initialTab applies only when no saved value
    // exists.
    var tab by rememberSaveable { mutableIntStateOf(initialTab) }
    // One host shared by recording errors, permission denials, import failures and view model
    // messages. showSnackbar suspends until the message goes away, so messages from the single
    // collector below appear one after another.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val keyboard = LocalSoftwareKeyboardController.current

    // Awaits vm.startRecording in the screen's scope. A null answer means recording began and the
    // recording screen opens; any string is the error to show instead. Permissions are expected to
    // be in place already, as requestRecording ensures.
    fun startRecording() {
        scope.launch {
            val error = vm.startRecording().exceptionOrNull()?.let { it.message ?: "Could not start recording" }
            if (error == null) onOpenRecording() else snackbar.showSnackbar(error)
        }
    }

    // Registered during composition, as the activity result API requires, so it exists before any
    // click can launch it. Only the microphone entry of the result decides the outcome, so a
    // refused notification permission by itself does not stop recording.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        if (grants[Manifest.permission.RECORD_AUDIO] == true) {
            startRecording()
        } else {
            scope.launch { snackbar.showSnackbar("Recording needs the microphone permission.") }
        }
    }

    /** Opens the recording screen when a recording is already running; otherwise starts recording
     * once the needed permissions are granted, asking for the missing ones first. */
    fun requestRecording() {
        // Any non-Idle state counts as a running recording, so the button becomes a way back to it
        // rather than a second start.
        if (recordingState !is RecordingState.Idle) {
            onOpenRecording()
            return
        }
        // Lists the permissions recording relies on, then keeps only those not yet granted.
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is asked
        // for there only. Example: a fresh install on API 34 yields both entries and one system
        // dialog for the pair. With both already granted the list is empty and recording starts at
        // once.
        val missing = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }.filter { ContextCompat.checkSelfPermission(ctx, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) startRecording() else permissionLauncher.launch(missing.toTypedArray())
    }

    // Single path for removing a meeting or note, used by both the swipe gesture and the row's
    // accessibility action. The kind tells deletions which store the id belongs to, and the title
    // is passed along with it.
    fun delete(id: String, title: String, isNote: Boolean) {
        vm.container.deletions.delete(id, if (isNote) Deletions.Kind.NOTE else Deletions.Kind.MEETING, title)
    }

    // Keyed on Unit, so the collector starts once and lasts as long as HomeScreen stays in
    // composition, turning each new pending deletion into an Undo snackbar.
    LaunchedEffect(Unit) {
        PendingDeletionsLauncher(vm, snackbar).run(this)
    }

    // Launch requests arrive through a shared holder; consume them here.
    val launches = appContainer().launches
    val launchRequested by launches.pending.collectAsStateWithLifecycle()
    // Restarts whenever the pending value changes. Only a Record request is handled here (the app
    // shell opens meetings and the recap): it is cleared, if still pending, and sent through
    // requestRecording, so an outside request gets the same running-recording and permission
    // checks as the record button.
    LaunchedEffect(launchRequested) {
        if (launchRequested != LaunchRequest.Record) return@LaunchedEffect
        launches._pending.compareAndSet(LaunchRequest.Record, null)
        requestRecording()
    }

    // A cancelled picker delivers null, which is ignored. For a chosen file the import runs in the
    // screen's scope: a returned id opens the new meeting, and null is reported as a failed
    // import.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            scope.launch {
                val meetingId = vm.importAudio(uri).getOrNull()
                if (meetingId != null) onOpenMeeting(meetingId) else snackbar.showSnackbar("Couldn't import that file.")
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when (tab) {
                            // Any index other than 1 or 2 falls through to the meetings title.
                            1 -> "Notes"
                            2 -> "Tasks"
                            3 -> "People"
                            4 -> "Schedule"
                            else -> "Meetings"
                        },
                    )
                },
                actions = {
                    if (tab == 0) {
                        // Import appears only on the meetings tab, since a successful import opens
                        // a meeting.
                        IconButton(onClick = { importLauncher.launch(IMPORT_TYPES) }) {
                            Icon(Icons.Default.Add, contentDescription = "Import")
                        }
                    }
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = "Settings")
                    }
                },
            )
        },
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = tab == 0,
                    onClick = { tab = 0 },
                    icon = { Icon(Icons.Default.Home, contentDescription = null) },
                    label = { Text("Meetings") },
                )
                NavigationBarItem(
                    selected = tab == 4,
                    onClick = { tab = 4 },
                    icon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                    label = { Text("Schedule") },
                )
                NavigationBarItem(
                    selected = tab == 1,
                    onClick = { tab = 1 },
                    icon = { Icon(Icons.Default.Edit, contentDescription = null) },
                    label = { Text("Notes") },
                )
                // The badge shows only for a positive count; zero leaves the bare icon.
                NavigationBarItem(
                    selected = tab == 2,
                    onClick = { tab = 2 },
                    icon = {
                        BadgedBox(badge = { if (dueTasks > 0) Badge { Text("$dueTasks") } }) {
                            Icon(Icons.Default.CheckCircle, contentDescription = null)
                        }
                    },
                    label = { Text("Tasks") },
                )
                NavigationBarItem(
                    selected = tab == 3,
                    onClick = { tab = 3 },
                    icon = { Icon(Icons.Default.Person, contentDescription = null) },
                    label = { Text("People") },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            when (tab) {
                // The floating button follows the tab: record on meetings, a new note on notes,
                // and an open-ended ask with no question text on tasks.
                0 -> FloatingActionButton(onClick = { requestRecording() }) {
                    Icon(Icons.Default.PlayArrow, contentDescription = "Record")
                }
                // createNote suspends, so the note screen opens only once the new id comes back.
                1 -> FloatingActionButton(onClick = { scope.launch { onOpenNote(vm.createNote()) } }) {
                    Icon(Icons.Default.Add, contentDescription = "New note")
                }
                4 -> FloatingActionButton(onClick = { onEditSchedule(null) }) {
                    Icon(Icons.Default.Add, contentDescription = "Schedule a recording")
                }
                else -> FloatingActionButton(onClick = { onAsk(null) }) {
                    Icon(Icons.Default.Search, contentDescription = "Ask")
                }
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            when (tab) {
                0 -> {
                    // Every keystroke goes straight to vm.setQuery, and the field shows the view
                    // model's query flow, so the text lives in the view model rather than in local
                    // state.
                    OutlinedTextField(
                        value = query,
                        onValueChange = HomeScreenSearchLambda(vm),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        placeholder = { Text("Search meetings") },
                        singleLine = true,
                    )
                    // The query is trimmed before the question check, so "budget? " with a
                    // trailing space still counts. The banner both shows and sends the trimmed
                    // form, hiding the keyboard before onAsk runs.
                    val question = query.trim()
                    if (QUESTION.matches(question)) {
                        BannerCard(
                            icon = { Icon(Icons.Default.Search, contentDescription = null) },
                            title = "Ask your meetings",
                            body = question,
                            onClick = {
                                keyboard?.hide()
                                onAsk(question)
                            },
                        )
                    }
                    // Banners stack in a fixed order above the list: question, setup, running
                    // recording, then the prep card. Each appears only while its own condition
                    // holds.
                    if (needsSetup) {
                        BannerCard(
                            icon = { Icon(Icons.Default.Warning, contentDescription = null) },
                            title = "Finish setup",
                            body = "Add your keys to unlock summaries and chat.",
                            onClick = onOpenSetup,
                        )
                    }
                    if (recordingState !is RecordingState.Idle) {
                        BannerCard(
                            icon = { Icon(Icons.Default.PlayArrow, contentDescription = null) },
                            title = "Recording in progress",
                            body = "Tap to return to the recording.",
                            onClick = onOpenRecording,
                        )
                    }
                    // prep is copied into a local val because a delegated property can't be
                    // smart-cast. The null check then types it as non-null, and the callbacks
                    // below capture this one value.
                    val upcoming = prep
                    if (upcoming != null) {
                        // Tapping the card starts or returns to a recording through the same
                        // permission path as the record button. Join hands the link to the system
                        // as an ACTION_VIEW intent.
                        PrepCard(
                            prep = upcoming,
                            onOpen = { requestRecording() },
                            onOpenDetail = { onAsk(preparePrompt(upcoming)) },
                            onJoin = { url ->
                                try {
                                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                } catch (e: ActivityNotFoundException) {
                                    scope.launch { snackbar.showSnackbar("No app can open this meeting link.") }
                                }
                            },
                            onDismiss = vm::dismissPrep,
                        )
                    }
                    // A blank query, including one of only spaces, shows the chips and the full
                    // meeting list. Any other text replaces both with search results.
                    if (query.isNotBlank()) {
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Search rows carry no key, so they are matched by position. Each row
                            // opens its meeting with the anchor it supplies, which is null for a
                            // plain tap.
                            items(searchResults) { result ->
                                SearchResultRow(result) { seg -> if (seg != null) onSearchResultOpen(result.meeting.id, seg) else onOpenMeeting(result.meeting.id) }
                            }
                        }
                    } else {
                        // The Tasks chip switches this screen's tab instead of navigating away.
                        // The filter chips appear only once hasMeetings is true.
                        MeetingChips(
                            filter = filter,
                            people = people,
                            types = types,
                            showFilters = hasMeetings,
                            onOpenCalendar = onOpenCalendar,
                            onOpenPeople = { tab = 3 },
                            onOpenTasks = { tab = 2 },
                            onSetFilter = HomeScreenFilterLambda(vm),
                            onOpenProjects = onOpenProjects,
                        )
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Keys are the meeting ids, so each row's swipe state follows its
                            // meeting when the list reorders or shrinks. Ids must be unique within
                            // the list, because LazyColumn rejects duplicate keys.
                            items(meetings, key = { it.id }) { meeting ->
                                SwipeToDelete(onDelete = { delete(meeting.id, meeting.title, false) }) {
                                    MeetingRow(
                                        meeting = meeting,
                                        onClick = { onOpenMeeting(meeting.id) },
                                        onDelete = { delete(meeting.id, meeting.title, false) },
                                    )
                                }
                            }
                        }
                    }
                }
                // Notes get the same swipe and accessibility deletion as meetings, with isNote set
                // so the note kind is used.
                1 -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(notes, key = { it.id }) { note ->
                        SwipeToDelete(onDelete = { delete(note.id, note.title, true) }) {
                            NoteRow(
                                note = note,
                                onClick = { onOpenNote(note.id) },
                                onDelete = { delete(note.id, note.title, true) },
                            )
                        }
                    }
                }
                2 -> TasksTab(onOpenMeeting, Modifier.weight(1f))
                3 -> PeopleTab(onOpenPerson, Modifier.weight(1f))
                else -> ScheduleTab({ onEditSchedule(it.schedule.id) }, { onOpenSettingsPage(SettingsPage.valueOf(it.uppercase())) }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * A full-width card in the secondary container colour with an icon slot on the left and a title
 * over a body line. The whole card takes the tap, not just the text.
 */
@Composable
fun BannerCard(icon: @Composable () -> Unit, title: String, body: String, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            icon()
            Spacer(Modifier.width(12.dp))
            Column {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(body, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * The custom Delete action gives screen-reader users the deletion the swipe offers, and returning
 * true reports it as handled. The title stays on one line with an ellipsis, and StatusLabel sits
 * beneath it, though it may draw nothing.
 */
@Composable
fun MeetingRow(
    meeting: Meeting,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .semantics { customActions = listOf(CustomAccessibilityAction("Delete") { onDelete(); true }) },
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = meeting.title,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            StatusLabel(meeting)
        }
    }
}

/**
 * Same card and Delete accessibility action as MeetingRow, but a note row shows only its one-line
 * title, with no status line.
 */
@Composable
fun NoteRow(
    note: Note,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .semantics { customActions = listOf(CustomAccessibilityAction("Delete") { onDelete(); true }) },
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = note.title,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** The processing status line on a meeting row ("Transcribing… 42%", …), its colour shifting to
 * error when the meeting has problems. A ready meeting without problems shows no line at all. */
@Composable
fun StatusLabel(meeting: Meeting) {
    // A step label is used only while transcribing or analysing and only when the meeting names a
    // step; in other statuses a leftover step is ignored. Progress is read as a fraction: 0.426
    // becomes "· 42%" because toInt truncates. A null progress gives the step name with an
    // ellipsis.
    val status = meeting.status
    val stepLabel = meeting.processingStep
        ?.takeIf { status == MeetingStatus.TRANSCRIBING || status == MeetingStatus.ANALYZING }
        ?.let { step ->
            val progress = meeting.processingProgress
            if (progress != null) "$step · ${(progress * 100).toInt()}%" else "$step…"
        }
    // Problems mean an ERROR status, any pending chunks whatever the status, or a READY meeting
    // that still holds a last error. Example: a TRANSCRIBING meeting with pending chunks shows its
    // progress text in the error colour.
    val hasProblems = meeting.status == MeetingStatus.ERROR || meeting.pendingChunks.isNotEmpty() ||
        (meeting.status == MeetingStatus.READY && meeting.lastError != null)
    // The when is an expression over every MeetingStatus, so a new status won't compile until it
    // gets a branch here. The READY branch returns from the composable when there are no problems,
    // so a healthy, finished meeting gets no line.
    val text = stepLabel ?: when (status) {
        MeetingStatus.RECORDING -> "Recording"
        MeetingStatus.TRANSCRIBING -> "Transcribing…"
        MeetingStatus.ANALYZING -> "Generating insights…"
        MeetingStatus.READY -> if (hasProblems) "Ready, with problems" else return
        MeetingStatus.ERROR -> "Needs attention"
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The small spinner accompanies only the two processing states, the same ones that can
        // carry a step label.
        if (status == MeetingStatus.TRANSCRIBING || status == MeetingStatus.ANALYZING) {
            CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
        }
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = if (hasProblems) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
    }
}

/** A chip row under the search box plus, once there are meetings, a needs-attention toggle and
 * one-at-a-time person/type dropdowns. */
@Composable
fun MeetingChips(
    filter: MeetingList.Filter,
    people: List<String>,
    types: List<MeetingType>,
    showFilters: Boolean,
    onOpenCalendar: () -> Unit,
    onOpenPeople: () -> Unit,
    onOpenTasks: () -> Unit,
    onSetFilter: (MeetingList.Filter) -> Unit,
    onOpenProjects: () -> Unit,
) {
    // Open flags for the two dropdowns. They live only in this composable, start closed and are
    // not saved across configuration changes.
    var peopleMenu by remember { mutableStateOf(false) }
    var typeMenu by remember { mutableStateOf(false) }
    // The row scrolls sideways, so any number of chips fits at 8dp apart.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The navigation chips always show, even before there are meetings.
        AssistChip(
            onClick = onOpenCalendar,
            label = { Text("Calendar") },
            leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
        )
        AssistChip(
            onClick = onOpenPeople,
            label = { Text("People") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
        )
        AssistChip(
            onClick = onOpenTasks,
            label = { Text("Tasks") },
            leadingIcon = { Icon(Icons.Default.CheckCircle, contentDescription = null) },
        )
        AssistChip(
            onClick = onOpenProjects,
            label = { Text("Projects") },
            leadingIcon = { Icon(Icons.Default.Folder, contentDescription = null) },
        )
        if (showFilters) {
            // Each change builds a copy of the current filter with one field replaced, so other
            // selections survive. For example, toggling needs-attention keeps the chosen person
            // and type.
            FilterChip(
                selected = filter.needsAttention,
                onClick = { onSetFilter(filter.copy(needsAttention = !filter.needsAttention)) },
                label = { Text("Needs attention") },
            )

            // The person dropdown appears as soon as one name exists. "All people" clears the
            // person with null, and every choice closes the menu before the filter is sent.
            if (people.isNotEmpty()) {
                Box {
                    // The chip reads as selected whenever a person is set, and its label names
                    // that person or All.
                    FilterChip(
                        selected = filter.person != null,
                        onClick = { peopleMenu = true },
                        label = { Text(filter.person?.let { "Person: $it" } ?: "Person: All") },
                        trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                    )
                    DropdownMenu(expanded = peopleMenu, onDismissRequest = { peopleMenu = false }) {
                        DropdownMenuItem(
                            text = { Text("All people") },
                            onClick = { peopleMenu = false; onSetFilter(filter.copy(person = null)) },
                        )
                        // One item per name, in the order given; the currently chosen name is
                        // listed too.
                        for (name in people) {
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = { peopleMenu = false; onSetFilter(filter.copy(person = name)) },
                            )
                        }
                    }
                }
            }

            // Only show the type dropdown when there's more than one type to choose between.
            if (types.size > 1) {
                Box {
                    FilterChip(
                        selected = filter.type != null,
                        onClick = { typeMenu = true },
                        label = { Text(filter.type?.let { "Type: ${it.label}" } ?: "Type: All") },
                        trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                    )
                    DropdownMenu(expanded = typeMenu, onDismissRequest = { typeMenu = false }) {
                        DropdownMenuItem(
                            text = { Text("All types") },
                            onClick = { typeMenu = false; onSetFilter(filter.copy(type = null)) },
                        )
                        // Type items work like the person items: picking one closes the menu and
                        // replaces only the type field.
                        for (kind in types) {
                            DropdownMenuItem(
                                text = { Text(kind.label) },
                                onClick = { typeMenu = false; onSetFilter(filter.copy(type = kind)) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun PrepCard(
    prep: MeetingPrep.Prep,
    onOpen: () -> Unit,
    onOpenDetail: () -> Unit,
    onJoin: (String) -> Unit,
    onDismiss: (Long) -> Unit,
) {
    // The clock is read during composition, so the label is only as fresh as this card's last
    // recomposition.
    val now = System.currentTimeMillis()
    val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    val ev = prep.event
    // Relative timing: "Now, until {end}" inside the event window,
    // "In m min · {start}" within the hour, else "{start}–{end}" local time.
    val timeLabel = if (ev.start <= now) {
        "Now, until ${timeFormat.format(Date(ev.end))}"
    } else {
        // 3_600_000 ms is one hour. Minutes are whole and rounded down, with a floor of one. 25.5
        // minutes ahead (1,530,000 ms) shows "In 25 min"; 30 seconds ahead divides to 0 and shows
        // "In 1 min". Any start at or before now took the "Now" branch above.
        val untilStart = ev.start - now
        if (untilStart < 3_600_000L) {
            "In ${(untilStart / 60_000).coerceAtLeast(1L)} min · ${timeFormat.format(Date(ev.start))}"
        } else {
            "${timeFormat.format(Date(ev.start))}–${timeFormat.format(Date(ev.end))}"
        }
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer),
    ) {
        // The clickable comes before the padding, so the padded edge is tappable too. The buttons
        // inside take their own taps and leave the rest of the card to onOpen.
        Column(modifier = Modifier.clickable(onClick = onOpen).padding(12.dp)) {
            Text(ev.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(4.dp))
            Text(
                text = timeLabel,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            Button(onClick = onOpenDetail) { Text("Details") }
            // A meeting link exists → one-tap join.
            if (ev.meetingUrl != null) {
                Spacer(Modifier.height(6.dp))
                // Join fills the width, while Details keeps its natural size.
                Button(onClick = { onJoin(ev.meetingUrl) }, modifier = Modifier.fillMaxWidth()) { Text("Join") }
            }
            Spacer(Modifier.height(6.dp))
            // Dismiss reports the event's start time to onDismiss, not an id.
            OutlinedButton(
                onClick = { onDismiss(ev.start) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Dismiss") }
        }
    }
}

/**
 * The question the prep card's Details asks the library: "Prepare me for "<title>" with <attendees>:
 * what did we discuss and decide last time, …". The attendee clause is left out when there are none.
 */
fun preparePrompt(prep: MeetingPrep.Prep): String = buildString {
    val event = prep.event
    append("Prepare me for \"${event.title}\"")
    if (event.attendees.isNotEmpty()) append(" with ${event.attendees.joinToString()}")
    append(": what did we discuss and decide last time, what is still open with these people, and what should I raise?")
}

@Composable
fun SearchResultRow(result: MeetingSearch.Result, onOpen: (segmentId: String?) -> Unit) {
    val meeting = result.meeting
    // A tap on the card opens the meeting without a segment. The inner link, when shown, takes its
    // own tap and passes the segment of the best transcript hit instead.
    Card(modifier = Modifier.fillMaxWidth().clickable { onOpen(null) }) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                meeting.title,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            val anchor = result.hits.firstNotNullOfOrNull { it.segmentId }
            // Only a transcript hit counts as a place to jump to; without one the card has no link.
            if (anchor != null) {
                Text(
                    "Jump to match",
                    modifier = Modifier.clickable { onOpen(anchor) },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/** Swipe right-to-left to delete the row's item. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwipeToDelete(onDelete: () -> Unit, content: @Composable () -> Unit) {
    // confirmValueChange accepts only the end-to-start target and calls onDelete as it accepts.
    // Every other target value is refused.
    val state = rememberSwipeToDismissBoxState(
        confirmValueChange = {
            if (it == SwipeToDismissBoxValue.EndToStart) {
                onDelete()
                true
            } else {
                false
            }
        },
    )
    // The error-coloured background fills the row and puts the icon at the end, the side a
    // right-to-left swipe uncovers. Start-to-end dismissal is turned off, so only that direction
    // moves the row.
    SwipeToDismissBox(
        state = state,
        backgroundContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Icon(Icons.Default.Delete, contentDescription = "Delete")
            }
        },
        enableDismissFromStartToEnd = false,
    ) {
        content()
    }
}
