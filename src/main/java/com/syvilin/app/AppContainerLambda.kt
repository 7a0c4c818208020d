/*
 * Each class is a small function object that captures one value and applies it when invoked. Most
 * return a changed copy of an immutable Meeting, AppSettings or message list and never change
 * their input. The rest act on the caller's behalf: they forward an authorization result, push
 * audio frames, update view-model state, set accessibility text, seek a player or hold the screen
 * on.
 */
package com.syvilin.app

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.syvilin.app.export.GoogleAuth
import com.syvilin.app.speech.LocalSpeechEngine
import com.syvilin.app.ui.ask.AskAllViewModel
import com.syvilin.app.ui.meeting.AudioPlayer
import com.syvilin.app.ui.notes.NoteViewModel
import com.syvilin.app.ui.schedule.ScheduleEditViewModel
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.Microphone
import com.syvilin.core.ai.ThemeMode
import com.syvilin.core.ai.TtsEngine
import com.syvilin.core.backup.BackupEvery
import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.export.ExportDocument
import com.syvilin.core.export.NotionExporter
import com.syvilin.core.export.Run
import com.syvilin.core.model.AgendaItem
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.Interruption
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.TimelineEntry
import com.syvilin.core.transcript.TranscriptFiles
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.putJsonObject

/**
 * Ignores the state passed in and always returns the state captured at construction.
 */
class AppContainerLambda1(private val current: AutoRecord.State) : Function1<AutoRecord.State, AutoRecord.State> {
    override fun invoke(fresh: AutoRecord.State) = current
}

class AppContainerLambda2(private val onToken: (GoogleAuth.Outcome) -> Unit) : Function1<AuthorizationResult, Unit> {
    override fun invoke(res: AuthorizationResult) {
                    // The pending intent is checked first, so a result needing consent yields
                    // NeedsConsent even if it also has a token; Failed is returned only when both
                    // are null.
                    onToken(
                        res.pendingIntent?.let { GoogleAuth.Outcome.NeedsConsent(it) }
                            ?: res.accessToken?.let { GoogleAuth.Outcome.Token(it) }
                            ?: GoogleAuth.Outcome.Failed("Google did not return an access token")
                    )
                }
}

/**
 * Replaces only createdAt with the captured start time in milliseconds; all other fields are kept.
 */
class AppContainerLambda3(private val started: Long) : Function1<Meeting, Meeting> {
    override fun invoke(meeting: Meeting) = meeting.copy(createdAt = started)
}

class AppContainerLambda4(private val data: TranscriptFiles.Parsed) : Function1<Meeting, Meeting> {
    /**
     * The parsed start time is read in the device's default zone and turned into epoch
     * milliseconds; without it the meeting keeps its own createdAt. autoTitle becomes true only
     * when the parsed data has no title.
     */
    override fun invoke(meeting: Meeting) = meeting.copy(
                createdAt = data.startedAt
                    ?.atZone(java.time.ZoneId.systemDefault())
                    ?.toInstant()
                    ?.toEpochMilli()
                    ?: meeting.createdAt,
                autoTitle = data.title == null,
            )
}

class AppContainerLambda5(private val ex: Throwable) : Function1<Meeting, Meeting> {
    /**
     * Only lastError changes; the status field is left as it was.
     */
    override fun invoke(meeting: Meeting) = meeting.copy(
                lastError = "Recording stopped: ${ex.message}",
            )
}

class AppContainerLambda6(private val interruption: Interruption) : Function1<Meeting, Meeting> {
    /**
     * Adds the interruption as the last entry of a new list; earlier interruptions are kept in
     * order.
     */
    override fun invoke(meeting: Meeting) = meeting.copy(interruptions = meeting.interruptions + interruption)
}

class AppContainerLambda7(private val current: LocalSpeechEngine.FloatArrayBuilder) :
    Function1<FloatArray, Unit> {
    override fun invoke(frames: FloatArray) {
                    // Passes offset 0 and the array's full length, so the whole frame array is
                    // handed on.
                    current.append(0, frames.size, frames)
                }
}

class AppContainerLambda8(private val vm: AskAllViewModel) : Function1<String, Unit> {
    override fun invoke(text: String) {
                        // Sets the whole answering value to the given text instead of adding to
                        // it.
                        vm._answering.value = text
                    }
}

class AppContainerLambda9(private val item: AgendaItem) : Function1<SemanticsConfiguration, Unit> {
    override fun invoke(it: SemanticsConfiguration) {
                    // For item "Budget", covered, with notes "Agreed", this gives "Budget:
                    // covered. Agreed".
                    it.contentDescription = "${item.item}: ${if (item.covered) "covered" else "not covered"}. ${item.notes}"
                }
}

class AppContainerLambda10(private val player: AudioPlayer) : Function1<Float, Unit> {
    override fun invoke(it: Float) {
                    // toLong drops the fraction toward zero, so 1234.9 seeks to 1234.
                    player.seekTo(it.toLong())
                }
}

class AppContainerLambda11(private val source: Meeting) : Function1<Meeting, Meeting> {
    /**
     * Takes only speakers and segments from the source meeting; title, status and all other fields
     * stay those of the target.
     */
    override fun invoke(meeting: Meeting) =
                        meeting.copy(speakers = source.speakers, segments = source.segments)
}

class AppContainerLambda12(private val vm: NoteViewModel) : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
                    // If permission is refused, nothing happens and dictation stays in its current
                    // state.
                    if (granted) vm.toggleDictation()
                }
}

class AppContainerLambda13(private val view: View) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
                // Keeps the screen on while this effect is active in composition.
                view.keepScreenOn = true
                // On dispose the flag is set to false, whatever it was before the effect began.
                return scope.onDispose { view.keepScreenOn = false }
            }
}

class AppContainerLambda14(private val vm: ScheduleEditViewModel) : Function1<AppSettings, AppSettings> {
    /**
     * Removes every scheduled recording whose id equals the initial one; if none match, the list
     * is unchanged.
     */
    override fun invoke(s: AppSettings) =
                        s.copy(scheduledRecordings = s.scheduledRecordings.filterNot { it.id == vm.initial.id })
}

class AppContainerLambda15(private val date: LocalDate?) : Function1<AppSettings, AppSettings> {
    /**
     * Auto-recording is paused until [date]; a null date resumes it.
     */
    override fun invoke(s: AppSettings) = s.copy(recordingPausedUntil = date?.toString())
}

class AppContainerLambda16(private val mode: ThemeMode) : Function1<AppSettings, AppSettings> {
    override fun invoke(s: AppSettings) = s.copy(themeMode = mode)
}

class AppContainerLambda17(private val cadence: BackupEvery) : Function1<AppSettings, AppSettings> {
    /**
     * Replaces only the backup cadence; all other settings are copied unchanged.
     */
    override fun invoke(s: AppSettings) = s.copy(backupEvery = cadence)
}

class AppContainerLambda18(private val which: AutoRecord.Which) : Function1<AppSettings, AppSettings> {
    override fun invoke(s: AppSettings) = s.copy(autoRecordWhich = which)
}

class AppContainerLambda19(private val format: CustomFormat) : Function1<AppSettings, AppSettings> {
    /**
     * Removes all custom formats with this id, including duplicates, and leaves the rest in order.
     */
    override fun invoke(s: AppSettings) =
                        s.copy(customFormats = s.customFormats.filterNot { it.id == format.id })
}

class AppContainerLambda20(private val e: TtsEngine) : Function1<AppSettings, AppSettings> {
    override fun invoke(s: AppSettings) = s.copy(ttsEngine = e)
}

class AppContainerLambda21(private val source: Microphone) : Function1<AppSettings, AppSettings> {
    override fun invoke(s: AppSettings) = s.copy(microphone = source)
}

class AppContainerLambda22(private val quoted: AskMessage) : Function1<List<AskMessage>, List<AskMessage>> {
    /**
     * Returns a new list with the quoted message last; the list passed in is not changed.
     */
    override fun invoke(convo: List<AskMessage>) =
                        convo + quoted
}

class AppContainerLambda24(private val doc: ExportDocument) : Function1<JsonObjectBuilder, Unit> {
    override fun invoke(b: JsonObjectBuilder) {
                // Writes a "title" object into the builder with an inner "title" key holding rich
                // text built from one run of the document title.
                b.putJsonObject("title") {
                    put("title", NotionExporter.richText(listOf(Run(doc.title, false))))
                }
            }
}

class AppContainerLambda25(private val ev: CalendarEvent) : Function1<Meeting, Meeting> {
    /**
     * The event title is used only while the meeting title is still automatic. Setting autoTitle
     * to false afterward keeps later events from replacing it. With no hint set, 5 attendees give
     * a hint of 5, and 12 give none.
     */
    override fun invoke(meeting: Meeting) = meeting.copy(
                title = if (meeting.autoTitle) ev.title else meeting.title,
                autoTitle = false,
                // Take the attendee count as the speaker-count hint only when none is set
                // and the count is between 2 and 8.
                expectedSpeakers = meeting.expectedSpeakers
                    ?: ev.attendees.size.takeIf { it in 2..8 },
                calendarEvent = ev,
            )
}

class AppContainerLambda26(private val file: File) : Function1<Meeting, Meeting> {
    override fun invoke(meeting: Meeting) =
                        meeting.copy(status = MeetingStatus.TRANSCRIBING, audioPath = file.absolutePath, lastError = null)
}

class AppContainerLambda27(private val entry: TimelineEntry) : Function1<Meeting, Meeting> {
    /**
     * Keeps at most the 80 newest entries: adding one to 80 drops the oldest and leaves 80.
     */
    override fun invoke(meeting: Meeting) =
                        meeting.copy(timeline = (meeting.timeline + entry).takeLast(80))
}

class AppContainerLambda28(private val type: MeetingType) : Function1<Meeting, Meeting> {
    /**
     * Resets formatId to null whenever the type is set, even if the type is the same.
     */
    override fun invoke(meeting: Meeting) =
                    meeting.copy(type = type, formatId = null)
}

class AppContainerLambda29(private val approx: Int?) : Function1<Meeting, Meeting> {
    /**
     * Unlike the calendar case, this always overwrites the hint: null, 0 or -3 clear it to null,
     * and 4 sets it to 4.
     */
    override fun invoke(meeting: Meeting) = meeting.copy(
                // Only a positive speaker count is kept as a hint.
                expectedSpeakers = approx?.takeIf { it > 0 },
            )
}
