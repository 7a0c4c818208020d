/*
 * Applies one fixed string to an incoming value, chosen by classId, and returns the updated copy
 * of settings, meeting, export, backup or voice-profile data. Each branch casts arg to its
 * expected type, so a mismatched arg throws ClassCastException. An unknown classId returns value
 * itself.
 */
package com.syvilin.core.ai

import com.syvilin.core.backup.AutoBackupStatus
import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.model.Meeting
import com.syvilin.core.speakers.VoiceProfile

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/** Shared one-argument lambda capturing a single string; classId selects the body. */
@Suppress("UNCHECKED_CAST")
class AppSettingsLambda(val value: String, private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? = when (classId) {
        0 -> (arg as ProviderSettings).copy(chatModel = value)
        // Removes value from skipped; if it is absent the new collection equals the old one.
        1 -> (arg as AutoRecord.State).let { it.copy(skipped = it.skipped - value) }
        2 -> (arg as AutoBackupStatus).copy(lastSuccessAt = System.currentTimeMillis(), lastPath = value, lastError = null)
        3 -> (arg as AutoBackupStatus).copy(lastError = value, lastErrorAt = System.currentTimeMillis())
        // Deleting a project also clears projectId on scheduled recordings that referenced it, so
        // none keeps a dangling id.
        4 -> (arg as AppSettings).let { it.copy(projects = it.projects.filter { project -> project.id != value }, scheduledRecordings = it.scheduledRecordings.map { scheduled -> if (scheduled.projectId == value) scheduled.copy(projectId = null) else scheduled }) }
        5 -> (arg as AppSettings).let { it.copy(scheduledRecordings = it.scheduledRecordings.filter { scheduled -> scheduled.id != value }) }
        6 -> (arg as RedactionSettings).copy(customPattern = value)
        7 -> (arg as AppSettings).copy(customPrompt = value.trim())
        // valueOf throws IllegalArgumentException unless value exactly matches a ProviderId
        // constant name; ThemeMode below behaves the same.
        8 -> (arg as AppSettings).copy(chatProvider = ProviderId.valueOf(value))
        9 -> (arg as AppSettings).copy(transcriptionLanguage = value)
        10 -> (arg as ExportSettings).copy(folder = value)
        11 -> (arg as ExportSettings).copy(pattern = value)
        12 -> (arg as ExportSettings).copy(suffix = value)
        13 -> (arg as ExportSettings).copy(prefix = value)
        14 -> (arg as ExportSettings).copy(template = value)
        15 -> (arg as ExportSettings).copy(footer = value)
        16 -> (arg as ExportSettings).copy(header = value)
        17 -> (arg as AppSettings).copy(themeMode = ThemeMode.valueOf(value))
        18 -> (arg as AppSettings).copy(userTitle = value.trim())
        19 -> (arg as AppSettings).copy(yourName = value.trim())
        // Writes value under the content key into the builder, which is mutated in place, so the
        // branch returns Unit.
        20 -> {
            (arg as JsonObjectBuilder).put("content", value)
            Unit
        }
        // Setting the agenda text clears agendaItems, so the old items do not outlive the new
        // text.
        21 -> (arg as Meeting).copy(agendaItems = null, agenda = value)
        // Without a briefing the copy keeps it null and value is dropped.
        22 -> (arg as Meeting).let { meeting -> meeting.copy(briefing = meeting.briefing?.copy(summary = value)) }
        23 -> (arg as Meeting).copy(projectId = value)
        24 -> (arg as Meeting).copy(location = value.trim())
        25 -> (arg as Meeting).copy(summary = value, summaryError = null)
        26 -> (arg as List<VoiceProfile>).filter { it.id != value }
        // A blank value leaves the meeting unchanged; otherwise the trimmed title replaces it and
        // autoTitled becomes false.
        27 -> (arg as Meeting).let { if (value.isBlank()) it else it.copy(title = value.trim(), autoTitled = false) }
        28 -> (arg as Meeting).let { meeting -> meeting.copy(speakers = meeting.speakers.map { speaker -> if (speaker.id == value) speaker.copy(profileId = null, profileName = null) else speaker }) }
        else -> value
    }
}
