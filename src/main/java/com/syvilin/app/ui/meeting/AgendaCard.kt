package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.ask.AskAgendaTitle
import com.syvilin.app.ui.common.BulletList
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.core.ai.Agenda
import com.syvilin.core.model.Meeting

/** The meeting's agenda: each item covered or not once the notes report on it, and "Edit agenda". */
@Composable
internal fun AgendaCard(meeting: Meeting, onEdit: () -> Unit) {
    val report = meeting.insights?.agenda.orEmpty()
    SectionCard("Agenda", Icons.Filled.Checklist) {
        if (report.isEmpty()) BulletList(Agenda.items(meeting.agenda))
        report.forEach { item ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp).clearAndSetSemantics {
                    contentDescription = "${item.item}: ${if (item.covered) "covered" else "not covered"}. ${item.notes}"
                },
            ) {
                Icon(
                    if (item.covered) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked, null, Modifier.size(18.dp),
                    tint = if (item.covered) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text(item.item, style = MaterialTheme.typography.bodyMedium)
                    if (item.notes.isNotBlank()) {
                        Text(item.notes, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
        TextButton(onEdit, content = editAgendaButtonContent)
    }
}

/** Adds or edits the agenda, one item per line; [onSave] gets the text as typed. */
@Composable
internal fun AgendaDialog(meeting: Meeting, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    val text = rememberSaveable { mutableStateOf(meeting.agenda) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { AskAgendaTitle(meeting.agenda) },
        text = agendaListDialog(text, meeting.insights != null),
        confirmButton = agendaSaveButton(onSave, text),
        dismissButton = { TextButton(onDismiss, content = cancelAgendaButtonContent) },
    )
}
