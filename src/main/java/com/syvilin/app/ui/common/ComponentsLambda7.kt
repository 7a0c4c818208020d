/*
 * Runs one of many click or confirm actions from the meeting, note, schedule, project, recording
 * and settings screens, picked by variant in invoke. The three fields are untyped slots whose
 * meaning changes per variant: each may hold a view model, a MutableState, a callback or a plain
 * value, and each branch casts them to what it needs. The secondary constructors only reorder
 * their arguments into those slots, so the slot a value lands in decides which cast reads it.
 * Variant 17 returns true, and every other branch returns Unit.
 */
package com.syvilin.app.ui.common

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainerLambda19
import com.syvilin.app.ui.ask.AskAllViewModel
import com.syvilin.app.ui.home.openNewNote
import com.syvilin.app.ui.home.HomeViewModel
import com.syvilin.app.ui.meeting.deleteSegment
import com.syvilin.app.ui.meeting.saveNoteAndOpen
import com.syvilin.app.ui.meeting.MeetingViewModel
import com.syvilin.app.ui.meeting.MeetingViewModelRenameMeeting
import com.syvilin.app.ui.notes.AiResult
import com.syvilin.app.ui.notes.NoteViewModel
import com.syvilin.app.ui.projects.ProjectsViewModel
import com.syvilin.app.ui.recording.RecordingViewModel
import com.syvilin.app.ui.recording.BookmarkNoter
import com.syvilin.app.ui.schedule.ScheduleEditViewModel
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.app.ui.schedule.scheduleDeleteBlock
import com.syvilin.app.ui.schedule.scheduleEditDeleteBlock
import com.syvilin.app.ui.settings.ProviderDraft
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.settings.clearProblemLog
import com.syvilin.app.ui.setup.SetupScreenLambda26
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.NoteAction
import com.syvilin.core.ai.tts.Voice
import com.syvilin.core.ask.AskScope
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.clip.Clip
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.projects.Projects.Overview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/** Callbacks de varias pantallas; [variant] elige cuál se ejecuta. */
@OptIn(ExperimentalMaterial3Api::class)
internal class ComponentsLambda7(
    private val clipEndMs: Any?,
    private val clipStartMs: Any?,
    private val accepted: Any?,
    private val variant: Int,
) : Function0<Any?> {
    /**
     * Permission form: stores the launcher in clipEndMs, the context in clipStartMs and onGranted
     * in accepted, and fixes variant to 19 so invoke runs the permission check.
     */
    constructor(
        onGranted: () -> Unit,
        launcher: ManagedActivityResultLauncher<Array<String>, *>,
        context: Context,
    ) : this(
        launcher,
        context,
        onGranted,
        19,
    )

    /**
     * Swaps the first two arguments: selectedLanguage goes to clipEndMs and onSelect to
     * clipStartMs, with last in accepted.
     */
    constructor(
        onSelect: Function1<*, *>,
        selectedLanguage: Any?,
        last: MutableState<*>,
        variant: Int,
    ) : this(selectedLanguage, onSelect, last, variant)

    /**
     * Copies its arguments into the slots of the same names; the Boolean is not stored and only
     * gives this constructor a signature of its own.
     */
    constructor(
        variant: Int,
        clipEndMs: Any?,
        accepted: Any?,
        clipStartMs: Any?,
        overloadMarker: Boolean,
    ) : this(clipEndMs, clipStartMs, accepted, variant)

    override fun invoke(): Any? {
        // Used by variant 13 as the single-line value for every action other than TITLE.
        val z = false
        when (variant) {
            0 -> {
                // A chosen settings page is passed to the page callback. With no page, the
                // optional fallback callback runs if one was given, and nothing happens otherwise.
                val page = clipEndMs as SettingsPage?
                if (page != null) {
                    (clipStartMs as (SettingsPage) -> Unit).invoke(page)
                } else {
                    (accepted as (() -> Unit)?)?.invoke()
                }
                return Unit
            }
            // Sends the question text to AskAllViewModel, then empties the input state so the
            // field is cleared after each submit.
            1 -> {
                (clipStartMs as AskAllViewModel).ask(clipEndMs as String)
                (accepted as MutableState<String?>).value = ""
                return Unit
            }
            // Starts openNewNote on the caller's coroutine scope, so the work is tied to that
            // scope's lifetime rather than to the click.
            2 -> {
                val model = accepted as HomeViewModel
                val globalAction = clipStartMs as (String) -> Unit
                (clipEndMs as CoroutineScope).launch { openNewNote(model, globalAction) }
                return Unit
            }
            // Uses the same pattern on the meeting screen: saveNoteAndOpen runs on the provided
            // scope with the navigation callback.
            3 -> {
                val model = accepted as MeetingViewModel
                val action = clipStartMs as (String) -> Unit
                (clipEndMs as CoroutineScope).launch { saveNoteAndOpen(model, action) }
                return Unit
            }
            // Reads the new name before launching, so the rename uses the text present at the
            // moment of confirming. The dialog flag is then set to false without waiting for the
            // rename to finish.
            4 -> {
                val value = (clipStartMs as MutableState<String>).value
                val model = clipEndMs as MeetingViewModel
                model.viewModelScope.launch { MeetingViewModelRenameMeeting(model, value).run() }
                (accepted as MutableState<Boolean?>).value = false
                return Unit
            }
            // Copies the id out of the segment before the launch, starts the delete in the view
            // model scope, and clears the pending segment at once.
            5 -> {
                val segment = clipStartMs as TranscriptSegment
                val model = clipEndMs as MeetingViewModel
                val segmentId = segment.id
                model.viewModelScope.launch { model.deleteSegment(segmentId) }
                (accepted as MutableState<TranscriptSegment?>).value = null
                return Unit
            }
            // Cancel path: resets the dialog flag, the text state and the selected segment
            // together.
            6 -> {
                (clipEndMs as MutableState<Boolean?>).value = false
                (clipStartMs as MutableState<String?>).value = ""
                (accepted as MutableState<TranscriptSegment?>).value = null
                return Unit
            }
            // Sends the question to the meeting view model, then clears the input right after
            // asking.
            7 -> {
                (clipStartMs as MeetingViewModel).ask(clipEndMs as String)
                (accepted as MutableState<String?>).value = ""
                return Unit
            }
            // Closes the menu before handing the chosen meeting type to the callback.
            8 -> {
                (accepted as MutableState<Boolean>).value = false
                (clipStartMs as (MeetingType?) -> Unit).invoke(clipEndMs as MeetingType)
                return Unit
            }
            // Closes the menu before handing the chosen custom format to the callback.
            9 -> {
                (accepted as MutableState<Boolean>).value = false
                (clipStartMs as (CustomFormat?) -> Unit).invoke(clipEndMs as CustomFormat)
                return Unit
            }
            10 -> {
                // Clip de 20 s antes y después del instante, recortado a la reunión y a 3 min.
                val position = clipStartMs as Long
                val durationMs = (accepted as Meeting).durationMs
                val from = position - 20000L
                val to = position + 20000L
                // Example: position 10000 in a 25000 ms meeting gives from -10000 and to 30000, so
                // desired becomes 25000, start 0 and end 25000. A duration of zero or less skips
                // the upper clamp.
                val desired = if (durationMs > 0L) to.coerceAtMost(durationMs) else to
                val start = from.coerceAtLeast(0L).coerceAtMost(desired)
                // The 3-minute cap is counted from the clamped start, not from the position.
                val end = desired.coerceAtMost(180000L + start)
                (clipEndMs as MeetingViewModel).shareClip(Clip(start, end))
                return Unit
            }
            11 -> {
                // Clip de 30 s antes y 10 s después del marcador, recortado a la reunión y a 3 min.
                val atMs = (clipStartMs as Bookmark).atMs
                val durationMs1 = (accepted as Meeting).durationMs
                val from1 = atMs - 30_000L
                val to1 = atMs + 10_000L
                // Example: a bookmark at 5000 ms with duration 0 gives from -25000 and to 15000.
                // With no positive duration, desired stays 15000, so the clip runs from 0 to
                // 15000.
                val desired1 = if (durationMs1 > 0L) to1.coerceAtMost(durationMs1) else to1
                val start1 = from1.coerceAtLeast(0L).coerceAtMost(desired1)
                val end1 = desired1.coerceAtMost(180000L + start1)
                (clipEndMs as MeetingViewModel).shareClip(Clip(start1, end1))
                return Unit
            }
            12 -> {
                val titleState = clipStartMs as MutableState<String>
                val current = titleState.value
                // A blank title falls back to Note for the share title, while the Markdown heading
                // below uses the title state as it is.
                val shareTitle = if (current.isBlank()) "Note" else current
                // Builds a Markdown document from the title as a level-one heading, a blank line,
                // and then the body text held in accepted.
                val markdown = "# " + titleState.value + "\n\n" + (accepted as MutableState<String>).value
                shareText(clipEndMs as Context, shareTitle, markdown)
                return Unit
            }
            13 -> {
                // Closes the action menu first, then runs the chosen action's label and
                // instruction; only NoteAction.TITLE asks for a single-line result.
                val b = false
                (accepted as MutableState<Boolean?>).value = b
                val model = clipEndMs as NoteViewModel
                val attempt = clipStartMs as NoteAction
                val useSingleLine = if (attempt == NoteAction.TITLE) true else z
                model.runInstruction(attempt.label, attempt.instruction, useSingleLine)
                return Unit
            }
            14 -> {
                // Copies the AI result text to the clipboard as an AnnotatedString, then sets the
                // view model's result to null.
                val text = AnnotatedString((clipStartMs as AiResult).text)
                (clipEndMs as ClipboardManager).setText(text)
                (accepted as NoteViewModel)._result.value = null
                return Unit
            }
            15 -> {
                val model = clipEndMs as NoteViewModel
                val instruction = clipStartMs as String
                // Blank or whitespace-only instructions are not sent, but the input state is set
                // to null either way.
                if (instruction.isNotBlank()) {
                    model.runInstruction("Your instruction", instruction, false)
                }
                (accepted as MutableState<String?>).value = null
                return Unit
            }
            16 -> {
                val project = (clipStartMs as Overview).project
                val askScope = (clipEndMs as ProjectsViewModel).container.askScope
                val scope = AskScope(project = project)
                // Sets the container's shared ask scope to this project before the navigation
                // callback runs, so anything reading askScope afterwards sees the project.
                askScope.value = scope
                (accepted as () -> Unit).invoke()
                return Unit
            }
            17 -> {
                val longPressedLabel = clipStartMs as MutableState<Boolean>
                // Long-press guard: the flag lets the haptic feedback and the callback fire only
                // once until something resets it. The handler returns true on every call.
                if (!longPressedLabel.value) {
                    longPressedLabel.value = true
                    (clipEndMs as HapticFeedback).performHapticFeedback(HapticFeedbackType.LongPress)
                    (accepted as () -> Unit).invoke()
                }
                return true
            }
            18 -> {
                val model = clipStartMs as RecordingViewModel
                val selectedLanguage = accepted as MutableState<Bookmark?>
                (clipEndMs as CoroutineScope).launch { BookmarkNoter(model, selectedLanguage).run() }
                return Unit
            }
            19 -> {
                // RECORD_AUDIO is always required. POST_NOTIFICATIONS is added only on API 33
                // (TIRAMISU) and later, where it is a runtime permission.
                val required = buildList {
                    add(Manifest.permission.RECORD_AUDIO)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
                }
                val candidates = required
                val denied = ArrayList<String>()
                for (permission in candidates) {
                    // 0 is PackageManager.PERMISSION_GRANTED, so any other result marks the
                    // permission as still missing.
                    if (ContextCompat.checkSelfPermission(clipStartMs as Context, permission) != 0) {
                        denied.add(permission)
                    }
                }
                // With nothing missing, the granted callback runs directly. Otherwise only the
                // missing permissions are requested, so on API 32 and lower at most RECORD_AUDIO
                // is asked for.
                if (denied.isEmpty()) {
                    (accepted as () -> Unit).invoke()
                } else {
                    (clipEndMs as ManagedActivityResultLauncher<Array<String>, *>).launch(denied.toTypedArray<String>())
                }
                return Unit
            }
            // A built-in type was chosen: the menu closes and the callback gets the type and a
            // null format id.
            20 -> {
                (accepted as MutableState<Boolean>).value = false
                (clipEndMs as (MeetingType?, String?) -> Unit).invoke(clipStartMs as MeetingType, null as String?)
                return Unit
            }
            // A custom format was chosen: the type is null and the format's id is passed instead,
            // so exactly one of the two arguments is set.
            21 -> {
                (accepted as MutableState<Boolean>).value = false
                (clipEndMs as (MeetingType?, String?) -> Unit).invoke(
                    null as MeetingType?,
                    (clipStartMs as CustomFormat).id,
                )
                return Unit
            }
            22 -> {
                (clipStartMs as MutableState<Boolean>).value = false
                val item = clipEndMs as ScheduleEditViewModel
                val done = accepted as () -> Unit
                // Hides the confirmation, then runs the delete in the edit view model's scope with
                // the done callback passed into it.
                item.viewModelScope.launch { scheduleEditDeleteBlock(item, done) }
                return Unit
            }
            23 -> {
                val millis = (clipEndMs as DatePickerState).selectedDateMillis
                if (millis != null) {
                    // The selected millis are turned into a calendar day in UTC. With no
                    // selection, the fallback callback in accepted runs instead.
                    val date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                    (clipStartMs as (LocalDate) -> Unit).invoke(date)
                } else {
                    (accepted as () -> Unit).invoke()
                }
                return Unit
            }
            24 -> {
                val viewModel = clipEndMs as ScheduleViewModel
                val recording = clipStartMs as ScheduledRecording
                val model = viewModel
                val recordingId = recording.id
                // Copies the recording id before launching the delete, then clears the pending
                // recording state.
                model.viewModelScope.launch { scheduleDeleteBlock(model, recordingId) }
                (accepted as MutableState<ScheduledRecording?>).value = null
                return Unit
            }
            25 -> {
                // Hands the text as a CharArray, together with the Boolean from accepted, to the
                // two-argument callback.
                val chars = (clipStartMs as MutableState<String>).value.toCharArray()
                (clipEndMs as (CharArray, Boolean) -> Unit).invoke(
                    chars,
                    (accepted as MutableState<Boolean>).value,
                )
                return Unit
            }
            26 -> {
                (clipStartMs as MutableState<CustomFormat?>).value = null
                val format = accepted as CustomFormat
                (clipEndMs as SettingsViewModel).update(AppContainerLambda19(format))
                return Unit
            }
            27 -> {
                val model = clipEndMs as SettingsViewModel
                // The clear runs on Dispatchers.IO in the container's scope rather than
                // viewModelScope. The long state is reset to 0 and the message is set at once,
                // before the clear completes.
                model.container.scope.launch(Dispatchers.IO) { clearProblemLog(model) }
                (clipStartMs as MutableLongState).longValue = 0L
                (accepted as MutableState<String?>).value = "Log cleared."
                return Unit
            }
            28 -> {
                val extra = clipEndMs as List<String>
                val state = accepted as MutableState<String>
                // Merges lines: trailing whitespace is trimmed, blank lines are dropped and the
                // extra lines are appended. For example, a, blank, b plus extra c becomes a, b, c
                // joined by newlines; duplicates are kept. Settings are then updated from the
                // merged state.
                val existing = state.value.trimEnd().lines().filter { it.isNotBlank() }
                state.value = (existing + extra).joinToString("\n")
                (clipStartMs as SettingsViewModel).update(SetupScreenLambda26(state as MutableState<Any?>, 3) as (AppSettings) -> AppSettings)
                return Unit
            }
            else -> {
                val draftState = clipStartMs as MutableState<ProviderDraft>
                // Copies the provider draft with the picked voice's id, leaving every other field
                // as it was, then closes the picker by setting the flag to false.
                draftState.value = draftState.value.copy(
                    voiceId = (clipEndMs as Voice).id,
                )
                (accepted as MutableState<Boolean?>).value = false
                return Unit
            }
        }
    }
}
