/*
 * Shows the transcript as a lazy list, optionally narrowed to one speaker. A bar on top switches
 * between the selection actions, the find field and the speaker filter. The selection is a set of
 * segment ids held in the view model's selection state, and the bar, every row and the dialogs all
 * read and clear that same set. Find results are indices into the filtered list. The current
 * match, the playing line and the focus id each drive their own LaunchedEffect that scrolls the
 * shared list state. The speaker, assign and edit dialogs are opened by local state and report
 * their results through view model calls.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.syvilin.core.clip.Clip
import com.syvilin.core.model.ExcerptRef
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.transcript.TranscriptFormatter
import kotlinx.coroutines.launch

/**
 * The transcript: a speaker filter and find bar on top, one row per line (tap plays from it, long
 * press selects), and for a selection the bar to ask about it, set its speaker, edit, copy or share
 * it as a clip. A line's speaker badge opens the speaker dialog.
 */
@Composable
internal fun TranscriptTab(vm: MeetingViewModel, meeting: Meeting, focusSegmentId: String?, onAsk: () -> Unit) {
    // This list state is shared by the LazyColumn and all three scrolling effects.
    val listState = rememberLazyListState()
    // This flag is kept across recompositions and passed to focusSegment together with
    // focusSegmentId.
    val focused = remember { mutableStateOf(false) }
    val selection = vm.selection.collectAsState()
    // The find text, find mode and speaker filter use rememberSaveable, so they survive activity
    // recreation. The dialog states below use plain remember and do not.
    val find = rememberSaveable { mutableStateOf("") }
    var finding by rememberSaveable { mutableStateOf(false) }
    // An empty string means everyone. Any other value is the id of the speaker whose lines are
    // shown.
    var speakerFilter by rememberSaveable { mutableStateOf("") }
    // Holds the line whose speaker badge was tapped. Null means the speaker dialog is closed.
    val speakerDialog = remember { mutableStateOf<TranscriptSegment?>(null) }
    var assigning by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<TranscriptSegment?>(null) }
    val playing by vm.player.playing.collectAsState()
    val position by vm.player.position.collectAsState()
    val clipboard = LocalClipboardManager.current

    // Filtering compares speakerId exactly, so lines without a speaker are hidden under any filter
    // other than everyone.
    val shown = if (speakerFilter.isEmpty()) meeting.segments else meeting.segments.filter { it.speakerId == speakerFilter }
    val q = find.value.trim()
    // Queries shorter than two characters after trimming give no matches. Matching is a
    // case-insensitive substring test, and results are indices into shown. For example, with texts
    // "Hi", "hello there" and "bye", the query "he" gives [1].
    val matches = if (q.length < 2) emptyList() else shown.indices.filter { shown[it].text.contains(q, ignoreCase = true) }
    // This is an index into matches, not into shown.
    val current = remember { mutableIntStateOf(0) }
    // Only during playback, the active line is the last shown line, in list order, whose start is
    // at or before the position. For example, with starts 0, 5000 and 9000 and position 7000, it
    // is the line starting at 5000.
    val activeId = if (playing) shown.lastOrNull { it.startMs <= position }?.id else null
    // Bookmarks and gaps go under the last line starting at or before them.
    val marks = meeting.bookmarks.groupBy { b -> (meeting.segments.lastOrNull { it.startMs <= b.atMs } ?: meeting.segments.firstOrNull())?.id.orEmpty() }
    // The lookup runs over all segments, not the filtered ones. A mark earlier than every line's
    // start falls under the first line, and with no lines at all the key is the empty string from
    // orEmpty.
    val gaps = meeting.interruptions.groupBy { g -> (meeting.segments.lastOrNull { it.startMs <= g.atMs } ?: meeting.segments.firstOrNull())?.id.orEmpty() }

    // This is keyed on the segment count, so it runs again when lines are added or removed but not
    // when their text changes.
    LaunchedEffect(meeting.segments.size) { focusSegment(meeting.segments, listState, focusSegmentId, focused) }
    // This runs whenever the playing line changes. A null id, while paused, does nothing.
    LaunchedEffect(activeId) { if (activeId != null) scrollToActiveSegment(shown, listState, activeId) }
    // The current index is clamped before scrolling. For example, if current is 4 and a new query
    // has 2 matches, current becomes 1; with no matches it becomes 0. A change to current restarts
    // the effect with the clamped value.
    LaunchedEffect(q, current.intValue) { current.intValue = current.intValue.coerceIn(0, (matches.size - 1).coerceAtLeast(0)); scrollToMatch(matches, current, listState) }

    Column(Modifier.fillMaxSize()) {
        // The selection is taken from all segments in transcript order, so first() and last() span
        // the selection even when ids were picked out of order or are hidden by the filter.
        val selected = meeting.segments.filter { it.id in selection.value }
        when {
            // A selection takes precedence over find mode and the filter row. Ask records an
            // ExcerptRef from the first line's start to the last line's end, then clears the
            // selection. Copy clears the selection too, but sharing a clip keeps it.
            selected.isNotEmpty() -> SelectionBar(
                count = selected.size,
                canEdit = selected.size == 1,
                hasAudio = meeting.audioPath != null,
                onClear = { vm.selection.value = emptySet() },
                onAsk = {
                    vm.excerpt.value = ExcerptRef(selected.first().startMs, selected.last().endMs, selected.map { it.id })
                    vm.selection.value = emptySet()
                    onAsk()
                },
                onSpeaker = { assigning = true },
                onEdit = { editing = selected.single() },
                onCopy = {
                    clipboard.setText(AnnotatedString(TranscriptFormatter.forPrompt(meeting, selected)))
                    vm.selection.value = emptySet()
                },
                onShareClip = { vm.shareClip(Clip(selected.first().startMs, selected.last().endMs)) },
            )
            // Typing resets the current match to the first one. Previous and next wrap around, so
            // with 3 matches, previous from 0 gives 2. Closing also empties the query, which
            // empties matches.
            finding -> FindBar(
                find.value, { find.value = it; current.intValue = 0 }, matches.size, current.intValue,
                onPrevious = { if (matches.isNotEmpty()) current.intValue = (current.intValue - 1 + matches.size) % matches.size },
                onNext = { if (matches.isNotEmpty()) current.intValue = (current.intValue + 1) % matches.size },
                onClose = { finding = false; find.value = "" },
            )
            else -> Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The filter takes the remaining width, so the search button keeps its space.
                Row(Modifier.weight(1f)) { SpeakerFilter(meeting, speakerFilter) { speakerFilter = it } }
                IconButton({ finding = true }) { Icon(Icons.Default.Search, "Find in transcript") }
            }
        }
        // Rows are keyed by segment id, so each row keeps its state when filtering or find changes
        // the list.
        LazyColumn(Modifier.fillMaxSize(), listState) {
            // Each row receives the id of the current match, or null when there are no matches,
            // along with the active and focus ids.
            items(shown.size, key = { shown[it].id }) { index ->
                TranscriptSegmentItem(
                    index, shown, matches.getOrNull(current.intValue)?.let { shown[it].id }, activeId, focusSegmentId, vm, selection,
                    MaterialTheme.colorScheme.tertiaryContainer, marks, gaps, meeting, speakerDialog, find,
                )
            }
        }
    }

    speakerDialog.value?.let { seg ->
        val close = { speakerDialog.value = null }
        val speaker = meeting.speaker(seg.speakerId)
        // For a line with no known speaker, the selection is replaced by just this line before
        // assignSelection runs, so the choice applies only to it.
        if (speaker == null) {
            // A line with no speaker yet: say who said it.
            AssignSpeakerDialog(
                meeting.speakers,
                onDismiss = close,
                onPick = { close(); vm.selection.value = setOf(seg.id); vm.assignSelection(it, "") },
                onNew = { close(); vm.selection.value = setOf(seg.id); vm.assignSelection(null, it) },
            )
            // Returning here skips SpeakerDialog for this line.
            return@let
        }
        // Rename and merge close the dialog after calling the view model. Name suggestions run as
        // a Busy.NAMES task. AI detection closes the dialog first and then runs as a Busy.SPEAKERS
        // task.
        SpeakerDialog(
            speaker, meeting,
            onDismiss = close,
            onRename = { vm.renameSpeaker(speaker.id, it); close() },
            onDismissSuggestion = { vm.viewModelScope.launch { vm.dismissSuggestion(speaker.id) } },
            onMerge = { vm.mergeSpeaker(speaker.id, it); close() },
            onSuggestNames = { vm.launchTask(Busy.NAMES, "Name suggestions updated") { vm.guessSpeakerNames() } },
            onDetectWithAi = {
                close()
                vm.launchTask(Busy.SPEAKERS, "Speakers separated", true) { GenerateGapsSteps(vm).redetectSpeakersWithOverride() }
            },
        )
    }
    // Without a line of its own, this dialog applies to whatever is currently selected.
    if (assigning) {
        AssignSpeakerDialog(
            meeting.speakers,
            onDismiss = { assigning = false },
            onPick = { assigning = false; vm.assignSelection(it, "") },
            onNew = { assigning = false; vm.assignSelection(null, it) },
        )
    }
    // Saving and deleting both clear the selection. The delete runs in a coroutine on the view
    // model's scope.
    editing?.let { seg ->
        EditSegmentDialog(
            seg,
            onDismiss = { editing = null },
            onSave = { editing = null; vm.editSegment(seg.id, it); vm.selection.value = emptySet() },
            onDelete = {
                editing = null
                vm.selection.value = emptySet()
                vm.viewModelScope.launch { vm.deleteSegment(seg.id) }
            },
        )
    }
}

/** What can be done with the selected lines. */
@Composable
private fun SelectionBar(
    count: Int,
    canEdit: Boolean,
    hasAudio: Boolean,
    onClear: () -> Unit,
    onAsk: () -> Unit,
    onSpeaker: () -> Unit,
    onEdit: () -> Unit,
    onCopy: () -> Unit,
    onShareClip: () -> Unit,
) {
    Surface(tonalElevation = 3.dp) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClear) { Icon(Icons.Default.Close, "Clear selection") }
                // The count is pluralised by hand: "1 line selected", "3 lines selected".
                Text(if (count == 1) "1 line selected" else "$count lines selected", style = MaterialTheme.typography.titleSmall)
            }
            // The action buttons scroll sideways when they don't fit.
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                TextButton(onAsk, content = askAiButtonContent)
                TextButton(onSpeaker, content = speakerButtonContent)
                // Edit is offered only for a single line, and sharing a clip only when the meeting
                // has audio.
                if (canEdit) TextButton(onEdit, content = editButtonContent)
                TextButton(onCopy, content = copyButtonContent)
                if (hasAudio) TextButton(onShareClip, content = shareClipButtonContent)
            }
        }
    }
}

/** The find field, the match count and stepping between matches. */
@Composable
internal fun FindBar(
    query: String,
    onQueryChange: (String) -> Unit,
    matchCount: Int,
    currentMatch: Int,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onClose: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            query, onQueryChange, Modifier.weight(1f),
            placeholder = { Text("Find in transcript") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            singleLine = true,
        )
        // The position is shown one-based, for example "2/5", or "0/0" when nothing matches.
        Text(if (matchCount == 0) "0/0" else "${currentMatch + 1}/$matchCount", Modifier.padding(horizontal = 4.dp), style = MaterialTheme.typography.labelMedium)
        // The arrows are disabled without matches, and their handlers also check for an empty
        // list.
        IconButton(onPrevious, enabled = matchCount > 0) { Icon(Icons.Default.KeyboardArrowUp, "Previous match") }
        IconButton(onNext, enabled = matchCount > 0) { Icon(Icons.Default.KeyboardArrowDown, "Next match") }
        IconButton(onClose) { Icon(Icons.Default.Close, "Close find") }
    }
}

/** Shows everyone's lines or one speaker's; [speakerId] is empty for everyone. */
@Composable
internal fun SpeakerFilter(meeting: Meeting, speakerId: String, onChange: (String) -> Unit) {
    // With fewer than two speakers there is nothing to filter by, so nothing is drawn.
    if (meeting.speakers.size < 2) return
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // "Everyone" is selected when the id is empty, and tapping it resets the filter to empty.
        FilterChip(speakerId.isEmpty(), { onChange("") }, label = { Text("Everyone") })
        meeting.speakers.forEach { s ->
            FilterChip(speakerId == s.id, SpeakerSelectAction(onChange, s), label = { Text(s.name) })
        }
    }
}

/** "Who said this?": one of the meeting's speakers, or a new one. */
@Composable
internal fun AssignSpeakerDialog(speakers: List<Speaker>, onDismiss: () -> Unit, onPick: (String) -> Unit, onNew: (String) -> Unit) {
    // The typed name is local to the dialog and is passed to onNew trimmed.
    var name by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsMeetingTabsLambda4.lambda23,
        text = {
            Column {
                speakers.forEach { s -> TextButton(SpeakerSelectAction(onPick, s)) { Text(s.name) } }
                OutlinedTextField(
                    name, { name = it }, Modifier.fillMaxWidth(),
                    label = ComposableSingletonsMeetingTabsLambda4.lambda24,
                    placeholder = ComposableSingletonsMeetingTabsLambda4.lambda22,
                    supportingText = ComposableSingletonsMeetingTabsLambda4.lambda25,
                    singleLine = true,
                )
            }
        },
        confirmButton = { TextButton({ onNew(name.trim()) }, content = newSpeakerButtonContent) },
        dismissButton = { TextButton(onDismiss, content = cancelSpeakerButtonContent) },
    )
}

/** Edits the text of one line, or deletes the line after asking. */
@Composable
internal fun EditSegmentDialog(segment: TranscriptSegment, onDismiss: () -> Unit, onSave: (String) -> Unit, onDelete: () -> Unit) {
    // The text is keyed on the segment id, so opening the dialog for another line starts from that
    // line's text.
    var text by remember(segment.id) { mutableStateOf(segment.text) }
    var deleting by remember { mutableStateOf(false) }
    // The delete confirmation replaces the edit dialog. Because the text state above is still
    // remembered, cancelling returns to the edit with the typed text kept.
    if (deleting) {
        AlertDialog(
            onDismissRequest = { deleting = false },
            title = { Text("Delete this line?") },
            confirmButton = { TextButton(onDelete, content = deleteLineButtonContent) },
            dismissButton = { TextButton({ deleting = false }, content = cancelDeleteButtonContent) },
        )
        return
    }
    // The title is the line's start time, and saving is disabled while the text is blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(TranscriptFormatter.timestamp(segment.startMs)) },
        text = { OutlinedTextField(text, { text = it }, Modifier.fillMaxWidth()) },
        confirmButton = { TextButton({ onSave(text) }, enabled = text.isNotBlank(), content = saveEditButtonContent) },
        dismissButton = {
            Row {
                // This button only opens the confirmation. The delete itself happens there.
                TextButton({ deleting = true }, content = deleteLineButtonContent)
                TextButton(onDismiss, content = cancelButtonContent)
            }
        },
    )
}
