/*
 * Dispatches on kind to one of many small callbacks, casting the untyped first, second and third
 * captures to whatever that body needs, so a capture of the wrong type for its kind fails with a
 * ClassCastException. Kinds 0 to 8 act for their effect and return Unit: they parse server-sent
 * event lines, slice audio frames into per-key buffers, or drive Compose lists, semantics and
 * settings actions. The higher kinds return a new AppSettings, ActionItem, message list or Meeting
 * built from their input. Kinds 0 and 1 keep state in Ref objects across calls, so one instance
 * must receive its lines or frames in order. Kind 16 calls another HttpLambda1, held in third, to
 * edit a single action item.
 */
package com.syvilin.core.ai

import android.Manifest
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import com.syvilin.app.speech.LocalSpeechEngine
import com.syvilin.app.ui.common.ComponentsLambda7
import com.syvilin.app.ui.common.dueLabel
import com.syvilin.app.ui.meeting.MeetingViewModel
import com.syvilin.app.ui.projects.ComposableSingletonsProjectScreensLambda5
import com.syvilin.app.ui.projects.ProjectRow
import com.syvilin.app.ui.settings.ProblemReportSave
import com.syvilin.app.ui.settings.ProviderDraft
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.settings.SettingsViewModel.AutoRecordPermissions
import com.syvilin.core.ai.stt.SttResult
import com.syvilin.core.ask.AskScope
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.pipeline.MeetingPipeline
import com.syvilin.core.projects.Project
import com.syvilin.core.projects.Projects.Overview
import com.syvilin.core.speakers.SpeakerAssigner
import com.syvilin.core.speakers.VoiceLibrary
import com.syvilin.core.speakers.VoiceMatch
import com.syvilin.core.store.MeetingRepository
import java.time.LocalDate
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One [Function1] class for several small callbacks: [kind] selects the body that runs,
 * [first], [second] and [third] hold the values that body captured.
 */
@Suppress("UNCHECKED_CAST")
class HttpLambda1(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Puts the first list in first, the function in second and the second list in third, so list
     * is shown first and list1 follows under the finished header in kind 4.
     */
    constructor(list: List<*>, list1: List<*>, function: Function1<*, *>) : this(list, function, list1, 4)

    /**
     * Puts the scope in first, the function in second and the project list in third for kind 2.
     */
    constructor(function: Function1<*, *>, scope: AskScope, list: ArrayList<*>) : this(scope, function, list, 2)

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // One line of a server-sent event stream; plain lines are kept only while no event field was seen.
                val line = p1 as String
                // This flag lives across calls, so once any field line has been seen, later plain
                // lines stop being collected.
                val sawEvent = first as Ref.BooleanRef
                if (line.startsWith("data:")) {
                    sawEvent.element = true
                    val payload = line.removePrefix("data:").trim()
                    // For "data: {x}" the payload is "{x}"; an empty payload or the "[DONE]"
                    // marker never reaches the callback.
                    if (payload.isNotEmpty() && payload != "[DONE]") {
                        (second as (String) -> Unit).invoke(payload)
                    }
                } else if (line.startsWith("event:") || line.startsWith(":") || line.startsWith("id:") || line.startsWith("retry:")) {
                    sawEvent.element = true
                } else if (!sawEvent.element) {
                    val sb = third as StringBuilder
                    // Plain lines are joined into the builder, each followed by a newline.
                    sb.append(line)
                    sb.append("\n")
                }
                Unit
            }
            1 -> {
                // Copies the part of each frame that falls inside a (start, end, key) range into that key's buffer.
                val frame = p1 as FloatArray
                // Holds the absolute sample offset of this frame's first sample and is advanced by
                // the frame size once the frame is handled.
                val longRef = first as Ref.LongRef
                val end = longRef.element + frame.size
                // The break assumes the ranges are sorted by start: the first range starting at or
                // past the frame end stops the loop.
                for ((start, stop, key) in second as List<Triple<Long, Long, String>>) {
                    if (start >= end) {
                        break
                    }
                    // Ranges that end at or before the frame start are skipped.
                    if (stop > longRef.element) {
                        // With offset 1000 and a 500-sample frame, end is 1500, so the range
                        // (1200, 2000) copies frame indices 200 to 500 and (800, 1100) copies 0 to
                        // 100.
                        val from = (Math.max(start, longRef.element) - longRef.element).toInt()
                        val to = (Math.min(stop, end) - longRef.element).toInt()
                        (third as Map<String, LocalSpeechEngine.FloatArrayBuilder>).getValue(key).append(from, to, frame)
                    }
                }
                longRef.element = end
                Unit
            }
            2 -> {
                val projectId = p1 as String
                // An id that matches no project gives null, which clears the project in the copied
                // scope.
                val project = (third as ArrayList<Project>).firstOrNull { it.id == projectId }
                (second as (AskScope) -> Unit).invoke((first as AskScope).copy(project = project))
                Unit
            }
            3 -> {
                val text = p1 as String
                val transcriptSegment = second as TranscriptSegment
                (first as MeetingViewModel).editSegment(transcriptSegment.id, text)
                (third as MutableState<Any?>).value = null
                Unit
            }
            4 -> {
                val content = p1 as LazyListScope
                val list = first as List<Overview>
                val function = second as (String) -> Unit
                // Rows are keyed by project id, and a lazy list throws on duplicate keys, so ids
                // must be unique across both lists.
                content.items(list, key = { it.project.id }) { ProjectRow(it, function) }
                val list1 = third as List<Overview>
                // The finished header and the second group appear only when that list is
                // non-empty.
                if (list1.isNotEmpty()) {
                    content.item { ComposableSingletonsProjectScreensLambda5.finished.Content() }
                    content.items(list1, key = { it.project.id }) { ProjectRow(it, function) }
                }
                Unit
            }
            5 -> {
                val semanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
                semanticsPropertyReceiver.role = Role.Button
                // The accessibility action carries this label and runs a ComponentsLambda7 built
                // from the captured haptics, callback and state.
                semanticsPropertyReceiver.onClick(
                    "Stop and write the notes",
                    ComponentsLambda7(17, first as HapticFeedback, second as Function0<*>, third as MutableState<*>, false) as () -> Boolean,
                )
                Unit
            }
            6 -> {
                val enabled = p1 as Boolean
                // Turning auto-recording off, or turning it on with calendar access already
                // granted, applies it directly; otherwise only the READ_CALENDAR request is
                // launched and the setting is left unchanged here.
                if (!enabled || (first as AutoRecordPermissions).calendar) {
                    (third as SettingsViewModel).setAutoRecording(enabled)
                } else {
                    (second as ManagedActivityResultLauncher<String, *>).launch(Manifest.permission.READ_CALENDAR)
                }
                Unit
            }
            7 -> {
                val uri = p1 as Uri?
                val mutableState = second as MutableState<CharArray?>
                val password = mutableState.value
                // The password is taken out of the state before use so the state no longer holds
                // it.
                mutableState.value = null
                if (uri == null || password == null) {
                    // When either value is missing, any password characters are overwritten with
                    // zeros.
                    password?.fill('\u0000')
                } else {
                    // In this branch the array goes to backUp without being wiped here.
                    val option = (third as MutableState<Boolean>).value
                    (first as SettingsViewModel).container.backups.backUp(uri, password, option)
                }
                Unit
            }
            8 -> {
                val uri = p1 as Uri?
                if (uri != null) {
                    (first as CoroutineScope).launch(
                        block = ProblemReportSave(second as SettingsViewModel, uri, third as MutableState<*>, null),
                    )
                }
                Unit
            }
            9 -> {
                val settings = p1 as AppSettings
                // Returns settings whose entry for the captured provider is rebuilt from the
                // draft.
                settings.withProvider(
                    first as ProviderId,
                ) { (second as SettingsViewModel).toSettings(third as ProviderDraft) }
            }
            10 -> {
                val action = p1 as ActionItem
                val trimmedTask = (first as String).trim()
                // A blank task keeps the old one and surrounding whitespace is trimmed, so "  Call
                // " becomes "Call".
                val task = if (trimmedTask.isBlank()) action.task else trimmedTask
                val trimmedNote = (second as String).trim()
                // A blank note becomes null, and a null date clears both the due label and the ISO
                // date.
                val note = if (trimmedNote.isBlank()) null else trimmedNote
                val localDate = third as LocalDate?
                val isoDate = localDate?.toString()
                action.copy(
                    action.id,
                    task,
                    note,
                    if (localDate != null) dueLabel(localDate) else null,
                    isoDate,
                )
            }
            11 -> {
                val history = p1 as List<AskMessage>
                // Builds a user message with a random id, the current time, an empty list, two
                // false flags and the scope's description, then returns history with it appended.
                val askMessage = AskMessage(
                    UUID.randomUUID().toString(),
                    ChatRole.USER,
                    first as String,
                    System.currentTimeMillis(),
                    emptyList(),
                    false,
                    false,
                    (third as AskScope).describe(),
                )
                history + askMessage
            }
            12 -> {
                val current = p1 as Meeting
                val stt = first as SttResult
                val chunk = second as AudioChunk
                val meetingPipeline = third as MeetingPipeline
                // Speakers are matched for the chunk's segments, with the chunk start passed as
                // the offset.
                val assign = SpeakerAssigner.assign(current.speakers, stt.segments, chunk.startMs, meetingPipeline.random)
                // New segments are merged with the existing ones and sorted by start time.
                val segments = (current.segments + assign.segments).sortedBy { it.startMs }
                // The handled chunk leaves the pending list by index.
                val pending = current.pendingChunks.filter { it.index != chunk.index }
                current.copy(
                    durationMs = Math.max(current.durationMs, chunk.endMs),
                    speakers = assign.speakers,
                    segments = segments,
                    pendingChunks = pending,
                )
            }
            13 -> {
                val current = p1 as Meeting
                val stt = first as SttResult
                val meetingPipeline = second as MeetingPipeline
                // Keep the real speakers whose label still appears in the new result.
                val kept = current.speakers.filter { speaker ->
                    val label = speaker.label
                    !speaker.isPlaceholder && label != null && stt.segments.any { it.speakerLabel == label }
                }
                // With offset 0 the full result replaces every existing segment rather than adding
                // to them.
                val assign = SpeakerAssigner.assign(kept, stt.segments, 0L, meetingPipeline.random)
                val usedIds = assign.segments.mapNotNull { it.speakerId }.toSet()
                // Speakers that no new segment refers to are dropped.
                val speakers = assign.speakers.filter { it.id in usedIds }
                val segments = assign.segments.sortedBy { it.startMs }
                val floor = (third as Long?) ?: 0L
                // Duration is the largest of the current duration, the floor and the last segment
                // end, so 60000, no floor and 62000 give 62000.
                val lastEnd = assign.segments.maxOfOrNull { it.endMs } ?: 0L
                current.copy(
                    durationMs = Math.max(current.durationMs, Math.max(floor, lastEnd)),
                    speakers = speakers,
                    segments = segments,
                    speakersFinal = stt.diarized,
                )
            }
            14 -> {
                val current = p1 as Meeting
                val embeddings = first as Map<String, FloatArray>
                val matches = second as Map<String, VoiceMatch>
                val speakers = current.speakers
                val updated = speakers.map { speaker ->
                    val embedding = embeddings[speaker.id] ?: return@map speaker
                    val voiceMatch = matches[speaker.id]
                    val voiceLibrary = third as VoiceLibrary
                    if (voiceMatch != null && speaker.isPlaceholder) {
                        val voiceProfile = voiceMatch.profile
                        // A recognised voice names a placeholder unless another speaker already has that name.
                        val nameTaken = speakers.any {
                            // The comparison ignores case, so "Ana" blocks "ana".
                            it.id != speaker.id && it.name.equals(voiceProfile.name, ignoreCase = true)
                        }
                        if (!nameTaken) {
                            return@map speaker.copy(
                                name = voiceProfile.name,
                                embedding = embedding.toList(),
                                voiceModel = voiceLibrary.model,
                                voiceProfileId = voiceProfile.id,
                            )
                        }
                    }
                    // Any other speaker with an embedding gets it and the library's model but
                    // keeps its name.
                    speaker.copy(embedding = embedding.toList(), voiceModel = voiceLibrary.model)
                }
                current.copy(speakers = updated)
            }
            15 -> {
                val current = p1 as Meeting
                val target = first as Speaker
                val embedding = second as FloatArray
                val voiceLibrary = third as VoiceLibrary
                val updated = current.speakers.map { speaker ->
                    if (speaker.id == target.id) {
                        speaker.copy(embedding = embedding.toList(), voiceModel = voiceLibrary.model)
                    } else {
                        speaker
                    }
                }
                current.copy(speakers = updated)
            }
            16 -> {
                val current = p1 as Meeting
                // A meeting without insights is returned unchanged.
                val meetingInsights = current.insights ?: return current
                val now = System.currentTimeMillis()
                val items = meetingInsights.actionItems.map { item ->
                    if (item.id == second as String) {
                        ((third as HttpLambda1).invoke(item) as ActionItem).copy(edited = true, updatedAt = now)
                    } else {
                        item
                    }
                }
                current.copy(insights = meetingInsights.copy(actionItems = items))
            }
            else -> {
                // Any kind not listed above lands here.
                val current = p1 as Meeting
                val speakerId = first as String
                if (current.speaker(speakerId) == null) {
                    // An unknown speaker id leaves the meeting unchanged.
                    return current
                }
                val segmentIds = third as Set<String>
                val segments = current.segments.map { transcriptSegment ->
                    if (transcriptSegment.id in segmentIds) {
                        transcriptSegment.copy(speakerId = speakerId)
                    } else {
                        transcriptSegment
                    }
                }
                (second as MeetingRepository).withoutUnusedPlaceholders(current.copy(segments = segments))
            }
        }
    }
}
