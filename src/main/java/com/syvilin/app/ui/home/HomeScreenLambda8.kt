/*
 * Runs one of many small parameterless actions, chosen by an integer fixed at construction, using
 * two captured values that each branch casts to the types it expects. A classId paired with values
 * of other types fails with ClassCastException at the first cast. Most branches pass a field to a
 * callback, toggle or write Compose state, or call a view model, and then return Unit. Only the
 * fallback branch returns something else: an input stream of a meeting's JSON, or a thrown
 * FileNotFoundException.
 */
package com.syvilin.app.ui.home

import androidx.lifecycle.viewModelScope

import com.syvilin.app.ui.setup.SetupScreenLambda16
import com.syvilin.core.backup.LibraryBackup
import com.syvilin.core.model.Meeting
import com.syvilin.core.store.StoreJson

import java.io.ByteArrayInputStream

import kotlinx.coroutines.launch

// Small UI callbacks shared by several screens; [classId] picks the callback, [first] and [second] are its captured values.
internal class HomeScreenLambda8(
    private val first: Any,
    private val classId: Int,
    private val second: Any,
) : () -> Any {
    /**
     * The return type is Any so that the fallback branch's stream and the Unit from every other
     * branch share one signature.
     */
    override fun invoke(): Any {
        val first = this.first
        val second = this.second
        when (classId) {
            0 -> {
                first as (com.syvilin.core.library.MeetingList.Filter) -> Unit
                second as com.syvilin.core.library.MeetingList.Filter
                // Passes a copy of the filter with needsAttention inverted and every other field
                // kept, so true becomes false and false becomes true.
                first(second.copy(needsAttention = !second.needsAttention))
                return Unit
            }
            1 -> {
                first as androidx.compose.runtime.MutableState<String>
                second as com.syvilin.app.ui.ask.AskAllViewModel
                // The question is read before the field is cleared, so ask gets the typed text and
                // not the empty string.
                second.ask(first.value)
                first.value = ""
                return Unit
            }
            2 -> {
                first as (com.syvilin.core.model.AskSource) -> Unit
                second as com.syvilin.core.model.AskSource
                first(second)
                return Unit
            }
            3 -> {
                second as com.syvilin.core.calendar.MeetingPrep.Prep
                first as (String) -> Unit
                val event = second.event
                val prompt = buildString {
                    // For a title Standup with attendees Ann and Bo, the prompt begins Prepare me
                    // for "Standup" with Ann, Bo, because joinToString uses its default ", "
                    // separator.
                    append("Prepare me for \"${event.title}\"")
                    // With no attendees the " with ..." part is left out and the colon follows the
                    // quoted title directly.
                    if (event.attendees.isNotEmpty()) append(" with ${event.attendees.joinToString()}")
                    append(": what did we discuss and decide last time, what is still open with these people, and what should I raise?")
                }
                first(prompt)
                return Unit
            }
            4 -> {
                second as com.syvilin.core.search.MeetingSearch.Hit
                first as (String) -> Unit
                first(second.segmentId)
                return Unit
            }
            5 -> {
                second as () -> Unit
                first as () -> Unit
                // first always runs before second.
                first()
                second()
                return Unit
            }
            6 -> {
                second as () -> Unit
                first as com.syvilin.app.ui.meeting.MeetingViewModel
                // The player is loaded with null before the meeting is deleted, and the callback
                // runs last.
                first.player.load(null)
                // A meeting not yet loaded passes an empty title.
                first.container.deletions.delete(first.meetingId, com.syvilin.app.data.Deletions.Kind.MEETING, first.meeting.value?.title ?: "")
                second()
                return Unit
            }
            7 -> {
                first as com.syvilin.app.ui.meeting.MeetingViewModel
                second as androidx.compose.runtime.MutableIntState
                first.meeting.value?.let { meeting ->
                    val picked = meeting.segments.filter { it.id in first.selection.value }
                    // An empty selection creates no excerpt and leaves the selection as it is.
                    if (picked.isNotEmpty()) {
                        first.excerpt.value = com.syvilin.core.model.ExcerptRef(
                            startMs = picked.first().startMs,
                            endMs = picked.last().endMs,
                            segmentIds = picked.map { it.id },
                        )
                        // The selection is cleared only after the excerpt is built from it.
                        first.selection.value = emptySet()
                    }
                }
                // This is set even when no meeting is loaded or nothing was picked.
                second.intValue = 2
                return Unit
            }
            8 -> {
                first as (Long) -> Unit
                second as com.syvilin.core.model.Bookmark
                // Targets 20 seconds before the bookmark, floored at 0: atMs 65000 gives 45000,
                // and atMs 5000 gives -15000, which is raised to 0.
                first((second.atMs - 20_000).coerceAtLeast(0))
                return Unit
            }
            9 -> {
                first as androidx.compose.ui.platform.ClipboardManager
                second as com.syvilin.app.ui.meeting.MeetingViewModel
                val meeting = second.meeting.value
                // The selected segments are collected before the selection is cleared on the next
                // line; reversing the order would copy nothing.
                val selectedText = meeting?.let { current ->
                    current.segments
                        .filter { it.id in second.selection.value }
                } ?: emptyList()
                if (meeting != null) second.selection.value = emptySet()
                // With no meeting loaded, the clipboard is set to an empty string.
                first.setText(androidx.compose.ui.text.AnnotatedString(
                    meeting?.let {
                        com.syvilin.core.transcript.TranscriptFormatter
                            .forPrompt(it, selectedText)
                    } ?: ""))
                return Unit
            }
            10 -> {
                first as com.syvilin.app.ui.meeting.MeetingViewModel
                second as com.syvilin.core.model.Meeting
                // The merge runs in a coroutine, so invoke returns before it finishes.
                first.viewModelScope.launch { first.applySpeakerMerge(second) }
                return Unit
            }
            11 -> {
                first as com.syvilin.app.ui.notes.NoteViewModel
                second as () -> Unit
                first.delete(second)
                return Unit
            }
            12 -> {
                first as (String) -> Unit
                second as com.syvilin.core.projects.Projects.Item
                first(second.meeting.id)
                return Unit
            }
            13 -> {
                first as (String) -> Unit
                second as com.syvilin.core.tasks.ActionItems.Tracked
                first(second.meetingId)
                return Unit
            }
            14 -> {
                first as com.syvilin.app.ui.recap.RecapViewModel
                second as com.syvilin.core.recap.WeeklyRecap
                val id = "weekly-recap"
                // Acts as a toggle: if this recap is already being spoken, speech stops; otherwise
                // it starts.
                if (first.speaking.value == id) {
                    first.container.speech.stop()
                } else {
                    // With overview A, decisions x and y, and follow-up z, the text is "A
                    // Decisions: x. y. To follow up: z". With no decisions it is "A. To follow up:
                    // z".
                    val spoken = buildString {
                        append(second.overview)
                        if (second.decisions.isNotEmpty()) append(" Decisions: ").append(second.decisions.joinToString(". "))
                        if (second.followUps.isNotEmpty()) append(". To follow up: ").append(second.followUps.joinToString(". "))
                    }
                    first.viewModelScope.launch {
                        first.container.speech.speak(id, spoken)
                    }
                }
                return Unit
            }
            15 -> {
                first as androidx.compose.ui.hapticfeedback.HapticFeedback
                second as () -> Unit
                // The haptic pulse fires before the callback runs.
                first.performHapticFeedback(androidx.compose.ui.hapticfeedback.HapticFeedbackType.LongPress)
                second()
                return Unit
            }
            16 -> {
                first as com.syvilin.app.ui.recording.RecordingViewModel
                second as com.syvilin.app.recording.RecordingState.Recording
                // Requests the opposite of the paused flag in the captured state.
                first.container.recorder.setPaused(!second.paused)
                return Unit
            }
            17 -> {
                first as (String) -> Unit
                second as com.syvilin.app.recording.RecordingState.Recording
                first(second.meetingId)
                return Unit
            }
            18 -> {
                second as androidx.compose.runtime.MutableState<Boolean>
                first as (Long?, Set<java.time.DayOfWeek>?) -> Unit
                // The flag is cleared before the callback gets null for both arguments.
                second.value = false
                first(null, null)
                return Unit
            }
            19 -> {
                first as java.time.DayOfWeek
                second as androidx.compose.runtime.MutableState<Set<Int>>
                // Toggles the day's number (Monday is 1, Sunday is 7): it is removed if present
                // and added if absent.
                second.value = if (first.value in second.value) second.value - first.value else second.value + first.value
                return Unit
            }
            20 -> {
                first as androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, *>
                second as android.content.Context
                // RECORD_AUDIO is always a candidate, and POST_NOTIFICATIONS is added only on API
                // 33 and above. Permissions already granted are filtered out before the launcher
                // is called.
                val missing = buildList {
                    add(android.Manifest.permission.RECORD_AUDIO)
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        add(android.Manifest.permission.POST_NOTIFICATIONS)
                    }
                }.filter { androidx.core.content.ContextCompat.checkSelfPermission(second, it) != android.content.pm.PackageManager.PERMISSION_GRANTED }
                first.launch(missing.toTypedArray())
                return Unit
            }
            21 -> {
                second as com.syvilin.core.ai.ThemeMode
                first as com.syvilin.app.ui.settings.SettingsViewModel
                val mode = second
                first.update { s -> s.copy(themeMode = mode) }
                return Unit
            }
            22 -> {
                second as com.syvilin.core.backup.BackupEvery
                first as com.syvilin.app.ui.settings.SettingsViewModel
                val every = second
                first.update { s -> s.copy(backupEvery = every) }
                return Unit
            }
            23 -> {
                second as com.syvilin.core.calendar.AutoRecord.Which
                first as com.syvilin.app.ui.settings.SettingsViewModel
                val which = second
                first.update { s -> s.copy(autoRecord = which) }
                return Unit
            }
            24 -> {
                first as androidx.activity.compose.ManagedActivityResultLauncher<String, *>
                second as com.syvilin.app.ui.settings.SettingsViewModel
                first.launch(second.container.problemReports.fileName())
                return Unit
            }
            25 -> {
                second as androidx.compose.runtime.MutableIntState
                first as com.syvilin.app.ui.settings.SettingsViewModel
                // Passes a SetupScreenLambda16 built from the int state and 6 to update.
                first.update(SetupScreenLambda16(second, 6))
                return Unit
            }
            26 -> {
                second as androidx.compose.runtime.MutableState<com.syvilin.core.ai.usage.UsageLedger.ModelTotal?>
                second.value = first as com.syvilin.core.ai.usage.UsageLedger.ModelTotal
                return Unit
            }
            27 -> {
                second as com.syvilin.core.speakers.VoiceProfile
                first as com.syvilin.app.ui.settings.SettingsViewModel
                first.deleteVoice(second.id)
                return Unit
            }
            28 -> {
                first as com.syvilin.app.ui.tasks.TasksViewModel
                second as androidx.compose.runtime.MutableState<Boolean>
                // Writes the inverse of the captured state's value, not of showDone itself.
                first.showDone.value = !second.value
                return Unit
            }
            else -> {
                // Fallback branch, used for any classId outside 0 to 28.
                val meeting = second as Meeting
                val backup = first as LibraryBackup
                // Serializes the meeting that peek returns for this id, not the captured meeting
                // object.
                backup.meetings.peek(meeting.id)?.let {
                    return ByteArrayInputStream(
                        StoreJson.encodeToString(Meeting.serializer(), it).toByteArray())
                }
                // Reached only when peek returns null; the exception message is the meeting id.
                throw java.io.FileNotFoundException(meeting.id)
            }
        }
    }
}
