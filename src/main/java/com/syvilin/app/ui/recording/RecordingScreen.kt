package com.syvilin.app.ui.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syvilin.app.appContainer
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.ui.schedule.ExpectedSpeakersRow
import com.syvilin.core.model.Bookmark
import com.syvilin.core.transcript.TranscriptFormatter
import kotlinx.coroutines.launch

/**
 * The running recording: time, level, controls and the live transcript. When the recording ends
 * (hold to stop here, or Stop from the notification) the meeting opens in place of this screen;
 * an idle recorder that never started sends the user back after a grace period.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordingScreen(
    onBack: () -> Unit,
    onMeetingTabOpen: (String) -> Unit,
    onMeetingOpen: (String) -> Unit,
) {
    val container = appContainer()
    val vm: RecordingViewModel = viewModel { RecordingViewModel(container) }
    val state = vm.state.collectAsState()
    val meeting = vm.meeting.collectAsState()
    val autoActive = vm.autoActive.collectAsState()
    val lastMeetingId = rememberSaveable { mutableStateOf<String?>(null) }
    val sawActive = rememberSaveable { mutableStateOf(false) }
    // The bookmark whose note dialog is open, and the note typed so far.
    val noting = remember { mutableStateOf<Bookmark?>(null) }
    val note = rememberSaveable { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(state.value) {
        RecordingStateWatcher(onMeetingOpen, onBack, state, lastMeetingId, sawActive).run()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                // A null meeting falls back to the generic "Recording" title.
                title = { Text(meeting.value?.title ?: "Recording") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
    ) { pad ->
        val s = state.value
        if (s !is RecordingState.Recording) {
            // Starting, or finishing before the meeting opens.
            Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        Column(
            Modifier.padding(pad).fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            RecorderHeader(
                s,
                // The toggle uses the paused flag of the shown state.
                onPauseToggle = { vm.container.recorder.setPaused(!s.paused) },
                onBookmark = { scope.launch { BookmarkNoter(vm, noting).run() } },
                onStop = { vm.container.recorder.stop() },
            )
            // An automatic recording stops at the end of its event unless the user keeps it going.
            if (autoActive.value == true) {
                TextButton(onClick = vm::keepRecording, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text("Keep recording")
                }
            }
            OutlinedButton(onClick = { onMeetingTabOpen(s.meetingId) }, modifier = Modifier.fillMaxWidth()) {
                // The text names the action, so the icon stays decorative.
                Icon(Icons.Filled.QuestionAnswer, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("Ask AI about the meeting so far")
            }
            // Knowing how many people speak helps the live speaker detection tell voices apart.
            ExpectedSpeakersRow(meeting.value?.expectedSpeakers) { vm.setExpectedSpeakers(s.meetingId, it) }
            meeting.value?.let { LiveTranscript(it, Modifier.weight(1f).fillMaxWidth()) }
        }
    }

    noting.value?.let { bookmark ->
        val close = { noting.value = null; note.value = "" }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("Marked " + TranscriptFormatter.timestamp(bookmark.atMs)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "This moment gets extra weight in the notes and summary. Add a few words if you like.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    OutlinedTextField(
                        value = note.value,
                        onValueChange = { note.value = it },
                        placeholder = { Text("e.g. pricing decision") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    vm.state.value.meetingId?.let { vm.noteBookmark(it, bookmark.id, note.value.trim()) }
                    close()
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Skip") } },
        )
    }
}

/** Elapsed time, status, level, "Mark this moment", pause/resume and hold to stop. */
@Composable
internal fun RecorderHeader(
    state: RecordingState.Recording,
    onPauseToggle: () -> Unit,
    onBookmark: () -> Unit,
    onStop: () -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    Column(
        Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(TranscriptFormatter.timestamp(state.elapsedMs), style = MaterialTheme.typography.displayMedium)
        Text(
            state.interruption?.let { "Paused by $it: nothing is recorded until it's over" }
                ?: if (state.paused) "Recording paused" else "Recording",
            style = MaterialTheme.typography.bodyMedium,
            color = if (state.paused || state.interruption != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        state.micNote?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Waveform(state.level, !state.paused, Modifier.fillMaxWidth().height(56.dp))
        Button(
            onClick = {
                // The haptic fires before the bookmark is made.
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                onBookmark()
            },
            modifier = Modifier.fillMaxWidth().height(64.dp),
        ) {
            Icon(Icons.Filled.BookmarkAdd, contentDescription = null)
            Spacer(Modifier.width(10.dp))
            Text("Mark this moment", style = MaterialTheme.typography.titleMedium)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(32.dp)) {
            FilledTonalIconButton(onClick = onPauseToggle, modifier = Modifier.padding(bottom = 24.dp)) {
                Icon(
                    if (state.paused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                    contentDescription = if (state.paused) "Resume" else "Pause",
                )
            }
            HoldToStop(onStop)
        }
    }
}
