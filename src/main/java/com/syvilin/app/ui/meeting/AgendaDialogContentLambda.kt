/*
 * Builds composable lambdas for the agenda dialog body and for the format and project labels. Each
 * lambda captures its arguments when it is created. The agenda body reads and writes a
 * MutableState text, so a button given the same state sees the typed edits.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syvilin.core.ai.SummaryFormat
import com.syvilin.core.projects.Project

// Body of the agenda dialog: a hint and a multi-line field with one item per line.
internal fun agendaListDialog(
    text: MutableState<String>,
    hasNotes: Boolean,
): @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // When hasNotes is true, the hint adds a sentence about the notes being written again.
        // When it is false, only "One item per line." is shown.
        Text(
            "One item per line." +
                if (hasNotes) " The notes are written again to say which items the meeting covered." else "",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The field shows text.value and writes each edit back into it. The minimum height of 140
        // dp keeps several lines visible even when the field is empty.
        OutlinedTextField(
            value = text.value,
            onValueChange = { text.value = it },
            placeholder = { Text("Budget timeline\nSigned the contract") },
            modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
        )
    }
}

/**
 * Gives "Format: X (auto)" when auto is true, and "Format: X" otherwise, where X is format.label.
 */
internal fun formatLabel(
    format: SummaryFormat,
    auto: Boolean,
): @Composable () -> Unit = {
    Text("Format: " + format.label + if (auto) " (auto)" else "")
}

// Shows the assigned project, or an invitation to add one.
internal fun projectLabel(
    project: Project?,
    byTitle: Boolean,
): @Composable () -> Unit = {
    Text(project?.let { "Project: " + it.name + if (byTitle) " (by title)" else "" } ?: "Add to project")
}
