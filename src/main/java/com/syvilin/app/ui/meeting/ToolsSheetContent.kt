/*
 * Lays out the meeting tools menu as a scrolling column of ToolItem rows, each given an icon,
 * title, subtitle, the shared onDismiss callback and its own action lambda. The caller owns every
 * action and all state; this code only fixes the order and which rows are enabled, destructive or
 * shown at all. The five transcript-based rows pass enabled = hasTranscript, while the rename,
 * save, details and settings rows pass no enabled flag. Destructive rows sit below a divider, and
 * the recording-only delete row is emitted only when its callback is non-null.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.MusicOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Spellcheck
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the meeting tools bottom sheet; every item also dismisses the sheet.
@Composable
internal fun ColumnScope.ToolsSheetContent(
    onDismiss: () -> Unit,
    onRename: () -> Unit,
    hasTranscript: Boolean,
    onSummary: () -> Unit,
    onQuestions: () -> Unit,
    onSeparateSpeakers: () -> Unit,
    onSuggestNames: () -> Unit,
    onGlossary: () -> Unit,
    onSaveNote: () -> Unit,
    onDetails: () -> Unit,
    onSettings: () -> Unit,
    onDeleteRecording: (() -> Unit)?,
    onDelete: () -> Unit,
) {
    // verticalScroll lets the rows scroll when there are more than the sheet can show, and the
    // padding leaves 24dp below the last row.
    Column(modifier = Modifier
        .verticalScroll(rememberScrollState())
        .padding(bottom = 24.dp)) {
        ToolItem(
            Icons.Filled.Edit, "Rename",
            "Give the meeting a title of your own", onDismiss, onClick = onRename
        )
        // This row and the next four pass hasTranscript as enabled, so all five are passed as
        // disabled together when there is no transcript, yet they still receive onDismiss.
        ToolItem(
            Icons.Filled.AutoAwesome, "Write the summary again",
            "From the whole transcript, with the format chosen on the summary",
            onDismiss, enabled = hasTranscript, onClick = onSummary
        )
        ToolItem(
            Icons.Filled.HelpOutline, "Find gaps and questions again",
            "What's missing or unclear, and questions only you can answer",
            onDismiss, enabled = hasTranscript, onClick = onQuestions
        )

        ToolItem(
            Icons.Filled.RecordVoiceOver, "Separate speakers with AI",
            "When everyone ended up as one speaker, or speakers are mixed up",
            onDismiss, enabled = hasTranscript, onClick = onSeparateSpeakers
        )

        ToolItem(
            Icons.Filled.Person, "Suggest speaker names",
            "From introductions and how people address each other",
            onDismiss, enabled = hasTranscript, onClick = onSuggestNames
        )
        ToolItem(
            Icons.Filled.Spellcheck, "Fix words from your glossary",
            "Corrects misheard names and terms in the transcript", onDismiss, enabled = hasTranscript,
            onClick = onGlossary
        )
        // This row and the two after it pass no enabled argument, so they get whatever default
        // ToolItem declares, whether or not a transcript exists.
        ToolItem(
            Icons.AutoMirrored.Filled.NoteAdd, "Save as note",
            "An editable copy of the notes and transcript",
            onDismiss, onClick = onSaveNote
        )
        ToolItem(
            Icons.Filled.Timeline, "Processing details",
            "Each step, how long it took, and what the AI requests used",
            onDismiss, onClick = onDetails
        )
        ToolItem(
            Icons.Filled.Settings, "AI settings", "Models, keys and how meetings are processed",
            onDismiss, onClick = onSettings
        )
        // The divider separates the destructive rows below it from the ordinary tools above.
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        // A null onDeleteRecording removes this row entirely instead of disabling it; with null,
        // the divider is followed directly by the Delete meeting row.
        if (onDeleteRecording != null) ToolItem(
            Icons.Filled.MusicOff, "Delete the recording only",
            "Frees space; the transcript, summary and notes stay",
            onDismiss, destructive = true, onClick = onDeleteRecording
        )
        // This row is emitted unconditionally; any undo window its subtitle mentions comes from
        // whatever onDelete triggers, not from this code.
        ToolItem(
            Icons.Filled.Delete, "Delete meeting",
            "Recording, transcript and notes. You can undo for a few seconds.",
            onDismiss, destructive = true, onClick = onDelete
        )
    }
}
