/*
 * Returns an updated settings copy, or sets a screen-reader label, depending on classId. Case 0
 * prunes the list and swaps in the recording by id, case 1 labels a semantics node, and any other
 * value appends the recording.
 */
package com.syvilin.app.ui.schedule

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.calendar.ScheduledRecording

// Shared callbacks for a schedule, chosen by classId.
internal class ScheduleEditLambda(val recording: ScheduledRecording, val classId: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (classId) {
        0 -> {
            // Replace any schedule with the same id and drop expired ones.
            val settings = arg as AppSettings
            settings.copy(
                scheduledRecordings = MeetingPrep.pruned(settings.scheduledRecordings).filterNot { it.id == recording.id } + recording,
            )
        }
        // For a blank title the label reads "Record this schedule".
        1 -> {
            (arg as SemanticsConfiguration).contentDescription =
                "Record " + recording.title.ifBlank { "this schedule" }
            // The label is set on the passed configuration itself, so Unit is returned.
            Unit
        }
        else -> {
            // Unlike case 0, nothing is pruned or removed, so an entry with the same id stays next
            // to the appended one.
            val settings = arg as AppSettings
            settings.copy(scheduledRecordings = settings.scheduledRecordings + recording)
        }
    }
}
