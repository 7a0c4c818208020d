package com.syvilin.app.ui.meeting

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.filled.Subject
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syvilin.app.appContainer
import com.syvilin.app.export.GoogleAuth
import com.syvilin.app.ui.common.BulletList
import com.syvilin.app.ui.common.ChatBubble
import com.syvilin.app.ui.common.MarkdownText
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.app.ui.common.StoppedLabel
import com.syvilin.app.ui.common.StreamingAnswer
import com.syvilin.app.ui.common.shareText
import com.syvilin.app.ui.schedule.ExpectedSpeakersRow
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.Gap
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.transcript.TranscriptFormatter
import kotlinx.coroutines.launch

/** One meeting: summary, transcript, Ask AI and questions, with the player and the tools sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeetingScreen(
    meetingId: String,
    initialTab: Int,
    focusSegmentId: String?,
    onBack: () -> Unit,
    onNoteOpen: (String) -> Unit,
    onSettingsOpen: () -> Unit,
    onSettingsPage: (SettingsPage) -> Unit,
    onMeetingOpen: (String) -> Unit,
    onProjectOpen: (String) -> Unit,
) {
    val container = appContainer()
    val vm: MeetingViewModel = viewModel(key = meetingId) { MeetingViewModel(container, meetingId) }
    val meeting by vm.meeting.collectAsState()
    val busy by vm.busy.collectAsState()
    val recordingPending by vm.recordingPending.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val tab = rememberSaveable { mutableIntStateOf(initialTab) }
    var tools by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    val exportOpen = remember { mutableStateOf(false) }
    var details by remember { mutableStateOf(false) }
    lateinit var googleConsent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
    googleConsent = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { r ->
        googleOutcome(GoogleAuth.consentResult(context, r.data), vm, googleConsent, scope, snackbar, context)
    }

    LaunchedEffect(vm) { collectSettingsMessages(vm, snackbar, onSettingsPage) }
    LaunchedEffect(vm) { collectUndoables(vm, snackbar) }
    LaunchedEffect(vm) { collectExportResults(vm, snackbar, context) }
    LaunchedEffect(meeting?.audioPath, meeting?.status, recordingPending) { loadMeetingAudio(vm, meeting, recordingPending) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(meeting?.title.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } },
                actions = {
                    meeting?.let { ListenAction(it, busy, vm) }
                    if (meeting != null) {
                        IconButton({ exportOpen.value = true }) { Icon(Icons.Filled.IosShare, "Share or export") }
                    }
                    IconButton({ tools = true }) { Icon(Icons.Filled.MoreVert, "More tools") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = { if (meeting?.audioPath != null && !recordingPending) PlayerBar(vm.player) },
    ) { padding ->
        val m = meeting
        Column(Modifier.padding(padding).fillMaxSize()) {
            if (m == null) return@Column
            StatusBanner(m, busy, vm::retryPending, vm::retryAnalysis) { onSettingsPage(SettingsPage.valueOf(it)) }
            if (m.status == MeetingStatus.RECORDING) {
                Text(
                    "Recording in progress. Ask AI works on the transcript so far.", Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium,
                )
            }
            val unanswered = m.gaps?.questions.orEmpty().count { it.answer.isNullOrBlank() }
            TabRow(tab.intValue) { MeetingTabs(tab, unanswered) }
            when (tab.intValue) {
                0 -> Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SummaryTabBody(m, busy, snackbar, vm, onProjectOpen, { onSettingsPage(SettingsPage.FORMATS) }, onOpenTranscriptAt = { ms -> tab.intValue = 1; vm.play(ms) }) { tab.intValue = it }
                }
                1 -> TranscriptTab(vm, m, focusSegmentId) { tab.intValue = 2 }
                2 -> AskTab(vm, m, busy) { onSettingsPage(SettingsPage.valueOf(it)) }
                else -> QuestionsTab(vm, m, busy) { gap -> tab.intValue = 2; vm.ask("Help me fill this gap: " + gap.title + ". " + gap.detail) }
            }
        }
    }

    val m = meeting
    if (tools && m != null) {
        ModalBottomSheet(onDismissRequest = { tools = false }) {
            val steps = GenerateGapsSteps(vm)
            ToolsSheetContent(
                onDismiss = { tools = false },
                onRename = { renaming = true },
                hasTranscript = m.hasTranscript,
                onSummary = { vm.launchTask(Busy.INSIGHTS, "Summary written again") { steps.generateInsights() } },
                onQuestions = { vm.launchTask(Busy.INSIGHTS, "Gaps and questions updated") { steps.generateGaps() } },
                onSeparateSpeakers = { vm.launchTask(Busy.SPEAKERS, "Speakers separated", true) { steps.redetectSpeakersWithOverride() } },
                onSuggestNames = { vm.launchTask(Busy.NAMES, "Name suggestions updated") { vm.guessSpeakerNames() } },
                onGlossary = { vm.launchTask(Busy.INSIGHTS) { steps.fixGlossary() } },
                onSaveNote = { scope.launch { vm.saveAsNote()?.let(onNoteOpen) } },
                onDetails = { details = true },
                onSettings = onSettingsOpen,
                onDeleteRecording = if (m.audioPath != null) ({ vm.viewModelScope.launch { vm.deleteRecording() } }) else null,
                onDelete = {
                    container.deletions.delete(m.id, com.syvilin.app.data.Deletions.Kind.MEETING, m.title)
                    onBack()
                },
            )
        }
    }
    if (details && m != null) {
        val usage by vm.usage.collectAsState()
        AlertDialog(
            onDismissRequest = { details = false },
            title = agendaCardLambda4[7],
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    TimelineList(m, usage, UsageLedger.cost(usage, container.settings().modelPrices))
                }
            },
            confirmButton = { TextButton({ details = false }, content = closeButtonContent) },
        )
    }
    if (exportOpen.value && m != null) {
        ExportSheet(
            missing = { MeetingTabsViewModelAction(vm, 1)(it) as String? },
            onDismiss = { exportOpen.value = false },
            onTarget = MeetingExportTargetHandler(vm, context, scope, exportOpen, googleConsent, snackbar),
            onShareText = { shareText(context, m.title, TranscriptFormatter.markdown(m)) },
            onSettings = { onSettingsPage(SettingsPage.EXPORT) },
        )
    }
    if (renaming && m != null) {
        var title by remember { mutableStateOf(m.title) }
        AlertDialog(
            onDismissRequest = { renaming = false },
            title = { Text("Rename meeting") },
            text = { OutlinedTextField(title, { title = it }, singleLine = true) },
            confirmButton = { TextButton({ renaming = false; vm.renameMeeting(title.trim()) }, enabled = title.isNotBlank()) { Text("Save") } },
            dismissButton = { TextButton({ renaming = false }) { Text("Cancel") } },
        )
    }
}

/** The meeting's last error on an error-coloured card, with its fix and the retries that apply. */
@Composable
private fun StatusBanner(meeting: Meeting, busy: Set<Busy>, onRetryPending: () -> Unit, onRetryAnalysis: () -> Unit, onFix: (String) -> Unit) {
    val error = meeting.lastError ?: return
    Card(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) { MeetingErrorContent(error, meeting, onRetryPending, onRetryAnalysis, onFix, busy) }
}

/** The summary tab: project, format and agenda above the summary and its parts, or a button to write it. */
@Composable
private fun ColumnScope.SummaryTabBody(
    meeting: Meeting,
    busy: Set<Busy>,
    snackbar: SnackbarHostState,
    vm: MeetingViewModel,
    onOpenProject: (String) -> Unit,
    onOpenFormats: () -> Unit,
    onOpenTranscriptAt: (Long) -> Unit,
    onSwitchTab: (Int) -> Unit,
) {
    val agendaOpen = rememberSaveable { mutableStateOf(false) }
    var editingAgenda by agendaOpen
    SummaryToolbar(meeting, busy, vm, onOpenProject, onOpenFormats) { editingAgenda = true }
    val insights = meeting.insights
    if (insights == null) {
        Button(
            vm::generateInsights,
            enabled = meeting.hasTranscript && Busy.INSIGHTS !in busy,
        ) { Text("Generate summary") }
    } else {
        insights.forMe?.let { ForMeCard(it, onOpenTranscriptAt) }
        SectionCard("Summary", Icons.AutoMirrored.Filled.Subject) { MarkdownText(insights.summary) }
        if (insights.keyPoints.isNotEmpty()) SectionCard("Key points", Icons.Filled.Lightbulb) { BulletList(insights.keyPoints) }
        if (insights.decisions.isNotEmpty()) SectionCard("Decisions", Icons.Filled.Gavel) { BulletList(insights.decisions) }
        if (insights.actionItems.isNotEmpty()) SummaryActionItems(insights, vm).Content()
        if (insights.nextSteps.isNotEmpty()) SectionCard("Next steps", Icons.AutoMirrored.Filled.TrendingUp) { BulletList(insights.nextSteps) }
        if (insights.risks.isNotEmpty()) SectionCard("Risks & concerns", Icons.Filled.Warning) { BulletList(insights.risks) }
        insights.sections.forEach { SummarySectionContent(it).Content() }
    }
    if (meeting.agenda.isNotBlank()) AgendaCard(meeting) { editingAgenda = true }
    val talk = remember(meeting.segments, meeting.speakers) { talkStats(meeting) }
    if (talk.people.size > 1) TalkTimeCard(meeting, talk)
    if (editingAgenda) AgendaDialog(meeting, { editingAgenda = false }, MeetingTabsStringAction(vm, agendaOpen, 0))
    SummaryTab(meeting, insights, busy, snackbar, vm, onOpenTranscriptAt, onSwitchTab)
    if (meeting.bookmarks.isNotEmpty()) SummaryBookmarksContent(meeting, onOpenTranscriptAt, busy, vm).Content()
}

/** Ask AI: the meeting's chat, the answer being streamed, the excerpt asked about and the question field. */
@Composable
private fun AskTab(vm: MeetingViewModel, meeting: Meeting, busy: Set<Busy>, onOpenSettings: (String) -> Unit) {
    val answering by vm.answering.collectAsState()
    val excerpt by vm.excerpt.collectAsState()
    val speaking = vm.speaking.collectAsState()
    val thinking = Busy.ASK in busy
    var question by rememberSaveable { mutableStateOf("") }
    val voicePhase = vm.voicePhase.collectAsState()
    val voiceLevel by vm.voiceLevel.collectAsState()
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { MeetingTabsViewModelAction(vm, 3)(it) }
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(meeting.chat, key = { it.id }) { c ->
                val mine = c.role == ChatRole.USER
                ChatBubble(mine, c.isError, 340.dp) { AskMessageContent(c, mine, meeting, vm, onOpenSettings, thinking, speaking) }
            }
            if (thinking) {
                item {
                    val partial = answering
                    if (partial != null) {
                        StreamingAnswer(partial, 340.dp)
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                            Spacer(Modifier.width(8.dp))
                            Text("Thinking…", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
            if (meeting.chat.isNotEmpty()) {
                item { TextButton(MeetingViewModelAction(vm, 2), content = clearConversationButtonContent) }
            }
        }
        excerpt?.let { ref ->
            AssistChip(
                MeetingViewModelAction(vm, 0),
                { Text("Asking about " + TranscriptFormatter.timestamp(ref.startMs) + "–" + TranscriptFormatter.timestamp(ref.endMs)) },
                Modifier.padding(horizontal = 8.dp),
                trailingIcon = ComposableSingletonsMeetingTabsLambda4.lambda26,
            )
        }
        if (voicePhase.value != VoicePhase.OFF) VoiceBar(voicePhase.value, voiceLevel, vm::stopVoice)
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(ToggleVoiceAction(vm, LocalContext.current, micPermission, voicePhase), content = ComposableSingletonsMeetingTabsLambda4.lambda27)
            OutlinedTextField(question, { question = it }, Modifier.weight(1f), placeholder = { Text("Ask about the meeting…") })
            if (Busy.ASK in busy) {
                IconButton(vm::stopAnswer) { Icon(Icons.Filled.StopCircle, "Stop the answer") }
            } else {
                IconButton({ vm.ask(question); question = "" }, enabled = question.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, "Send")
                }
            }
        }
    }
}

/** Gaps and the questions only the recorder can answer; [onAskGap] asks the AI to help fill a gap. */
@Composable
private fun QuestionsTab(vm: MeetingViewModel, meeting: Meeting, busy: Set<Busy>, onAskGap: (Gap) -> Unit) {
    val gaps = meeting.gaps
    val working = Busy.INSIGHTS in busy
    LazyColumn(Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            if (gaps == null) GapsTabContent(0, vm, working, meeting)
            else Button(vm::generateGaps, enabled = meeting.hasTranscript && !working, content = findGapsButtonContent)
        }
        if (gaps != null) {
            if (gaps.gaps.isNotEmpty()) item(content = gapsHeaderItem)
            items(gaps.gaps) { GapCard(it, onAskGap) }
            if (gaps.questions.isNotEmpty()) {
                item(content = MeetingTabsLambda59.questionsHeader)
                item(content = MeetingTabsLambda59.answersHint)
            }
            items(gaps.questions, key = { it.id }) { QuestionCard(it, vm) }
            if (gaps.questions.any { !it.answer.isNullOrBlank() }) {
                item {
                    Button({ vm.launchTask(Busy.INSIGHTS, "Summary updated") { GenerateGapsSteps(vm).refreshWithAnswers() } }, content = MeetingTabsLambda59.updateSummaryLabel)
                }
            }
        }
        // How many people spoke, which only the recorder knows: the count, on-device detection and "just me".
        item {
            Column {
                ExpectedSpeakersRow(meeting.expectedSpeakers, MeetingTabsViewModelAction(vm, 0)::invoke)
                val detecting = remember { mutableStateOf<Any?>(null) } // the action clears what opened it; here nothing did
                Row {
                    Button(
                        { MeetingTabsBriefingAction(vm, detecting, 0)() }, enabled = Busy.SPEAKERS !in busy,
                        content = if (meeting.speakersFinal) redetectSpeakersButtonContent else MeetingTabsLambda59.detectSpeakersLabel,
                    )
                    TextButton(MeetingViewModelAction(vm, 3), content = MeetingTabsLambda59.justMeLabel)
                }
            }
        }
    }
}

/** Play or pause, position slider and times of the meeting's recording. */
@Composable
internal fun PlayerBar(player: AudioPlayer) {
    val playing by player.playing.collectAsState()
    val position by player.position.collectAsState()
    val duration by player.duration.collectAsState()
    Surface(tonalElevation = 3.dp) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton({ if (playing) player.pause() else player.seekTo(position) }) {
                Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (playing) "Pause" else "Play")
            }
            Text(TranscriptFormatter.timestamp(position), style = MaterialTheme.typography.labelSmall)
            Slider(
                value = position.toFloat(),
                onValueChange = { player.seekTo(it.toLong()) },
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                valueRange = 0f..duration.coerceAtLeast(1).toFloat(),
            )
            Text(TranscriptFormatter.timestamp(duration), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** One entry of the tools sheet; a tap closes the sheet, then runs [onClick]. */
@Composable
internal fun ToolItem(
    icon: ImageVector,
    title: String,
    description: String,
    onDismiss: () -> Unit,
    enabled: Boolean = true,
    destructive: Boolean = false,
    onClick: () -> Unit,
) {
    val color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
    ListItem(
        modifier = Modifier.clickable(enabled = enabled) { onDismiss(); onClick() },
        leadingContent = { ToolItemIcon(icon, destructive, color) },
        headlineContent = { ToolItemText(title, if (enabled) color else color.copy(alpha = 0.38f)) },
        supportingContent = { Text(description) },
    )
}
