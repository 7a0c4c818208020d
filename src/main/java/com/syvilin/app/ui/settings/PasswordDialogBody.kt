/*
 * Renders the editing form for example input, example output, notes and a list of output sections.
 * Every edit is written straight into the caller-owned state holders, so the caller reads the
 * results from them rather than from callbacks. When showSections is true, a row of preset chips
 * comes first, and tapping one replaces the whole section list and both example fields. Each
 * section row edits its title and guidance by swapping in a copied FormatSection at its index, and
 * its close button removes that index. Add section appends a default FormatSection at the end.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.syvilin.core.ai.FormatSection

/**
 * The dialog body, scrollable and capped at 520dp high.
 */
@Composable
fun PasswordDialogBody(
    showSections: Boolean,
    sections: SnapshotStateList<FormatSection>,
    password: MutableState<String>,
    replaceSettings: MutableState<String>,
    notes: MutableState<String>,
) {
    Column(
        modifier = Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The preset row appears only when showSections is true; all the fields below are shown in
        // both cases.
        if (showSections) {
            Text("Start from", style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip clears the list before adding the preset's sections, so a preset
                // replaces the sections rather than appending to them; it overwrites password and
                // replaceSettings but leaves notes as typed.
                SectionPreset.ALL.forEach { preset ->
                    AssistChip(
                        onClick = {
                            sections.clear()
                            sections.addAll(preset.sections)
                            password.value = preset.exampleInput
                            replaceSettings.value = preset.replaceSettings
                        },
                        label = { Text(preset.title) },
                    )
                }
            }
        }
        // The field labelled Example input is bound to password, and each keystroke is written
        // into the caller's state at once.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text("Example input") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // replaceSettings holds free text here, shown as Example output, and unlike the input and
        // notes fields it is not limited to a single line.
        OutlinedTextField(
            value = replaceSettings.value,
            onValueChange = { replaceSettings.value = it },
            label = { Text("Example output") },
            placeholder = { Text("Provide this output as reference for the AI – 'Unpolished' will be ignored") },
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = notes.value,
            onValueChange = { notes.value = it },
            label = { Text("Notes for the AI") },
            placeholder = { Text("e.g. we discuss business stuff most of the time") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "Sections",
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(top = 4.dp),
        )
        Text(
            "They come after the usual summary, action items and decisions.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Labels come from the current index and are one-based: index 0 shows Section 1, and after
        // that section is removed, the next one is relabelled Section 1 on recomposition.
        sections.forEachIndexed { i, section ->
            Row(verticalAlignment = Alignment.Top) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    OutlinedTextField(
                        value = section.title,
                        onValueChange = { sections[i] = section.copy(title = it) },
                        label = { Text("Section ${i + 1}") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = section.guidance,
                        onValueChange = { sections[i] = section.copy(guidance = it) },
                        label = { Text("Guidance for the AI (optional)") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Removing by index shifts later sections up by one; the list may be emptied
                // entirely, leaving only the heading and the Add section button.
                IconButton(onClick = { sections.removeAt(i) }) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = "Remove section ${i + 1}",
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
        }
        // New sections start from FormatSection's default values and go after the existing ones.
        TextButton(onClick = { sections.add(FormatSection()) }) { Text("Add section") }
    }
}
