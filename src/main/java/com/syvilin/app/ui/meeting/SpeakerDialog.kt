/*
 * Renders the body of a speaker rename panel from one meeting and one of its speakers, keeping no
 * state of its own beyond the scroll position. The typed name lives in the caller's nameState, and
 * every action goes back to the caller through a callback: rename, dismiss a suggestion, merge,
 * suggest names and AI detection. The line count and the merge targets are worked out again from
 * the meeting's segments and speakers on each recomposition, so they follow whichever meeting is
 * passed in. The whole column scrolls vertically, so a long merge list cannot push the bottom
 * buttons out of reach.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoFixHigh
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker

/** Renames [speaker] in this meeting, or merges it into another speaker; the title is its name. */
@Composable
internal fun SpeakerDialog(
    speaker: Speaker,
    meeting: Meeting,
    onDismiss: () -> Unit,
    onRename: (String) -> Unit,
    onDismissSuggestion: () -> Unit,
    onMerge: (String) -> Unit,
    onSuggestNames: () -> Unit,
    onDetectWithAi: () -> Unit,
) {
    val name = remember(speaker.id) { mutableStateOf(speaker.name) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(speaker.name) },
        text = { SpeakerDialogContent(meeting, speaker, name, onRename, onDismissSuggestion, { onMerge(it.id) }, onSuggestNames, onDetectWithAi) },
        confirmButton = { TextButton({ onRename(name.value.trim()) }, enabled = name.value.isNotBlank(), content = saveSpeakerButtonContent) },
        dismissButton = { TextButton(onDismiss, content = cancelSpeakerButtonContent) },
    )
}

/** The rename panel's body — usage count, merge-suggestion card when one fired, text field,
 *  same-person merge menu and the name-detection buttons. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SpeakerDialogContent(
    meeting: Meeting,
    speaker: Speaker,
    nameState: androidx.compose.runtime.MutableState<String>,
    onRename: (String) -> Unit,
    onDismissSuggestion: () -> Unit,
    onMerge: (Speaker) -> Unit,
    onSuggestNames: () -> Unit,
    onDetectWithAi: () -> Unit,
    ) {
    // Counts segments whose speakerId matches this speaker. For example, a meeting with 12
    // segments, 4 of them by this speaker, gives 4; a speaker with no segments still shows "0
    // lines".
    val count = meeting.segments.count { it.speakerId == speaker.id }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Speakers linked to a saved voice profile get a note that renaming updates that profile.
        if (speaker.voiceProfileId != null && !speaker.isPlaceholder) {
            // This note appears only when a voice profile is linked and the speaker is not a
            // placeholder, so a linked placeholder never shows it.
            Text(
                "Recognised from your saved voices. Renaming updates the saved voice.",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Placeholders get an explanation with the count in brackets, while named speakers get
        // only the count.
        Text(
            if (speaker.isPlaceholder) "A placeholder name for a speaker the app couldn't identify ($count lines)."
            else "$count lines in this meeting.",
            style = MaterialTheme.typography.bodySmall,
        )
        // Suggested name card — tap to rename in one step.
        speaker.suggestedName?.let { sug ->
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.AutoFixHigh, null, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    // Tapping the suggestion passes its text straight to onRename without copying
                    // it into the field, so whatever is typed in nameState plays no part on this
                    // path.
                    TextButton(onClick = { onRename(sug) }, modifier = Modifier.weight(1f)) {
                        Text(sug, fontStyle = FontStyle.Italic)
                    }
                    // This only calls onDismissSuggestion. The card disappears only once the
                    // caller clears suggestedName and the panel recomposes.
                    IconButton(onClick = onDismissSuggestion) {
                        Icon(Icons.Outlined.Close, contentDescription = "Dismiss suggestion")
                    }
                }
            }
        }
        // Edits only write nameState.value. Nothing here submits the name, so committing it is
        // left to whoever reads nameState.
        OutlinedTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it },
            label = { Text("Name") },
            placeholder = { Text("Type a name") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // Same-person merge menu.
        val others = meeting.speakers.filter { it.id != speaker.id }
        // The filter by id keeps the speaker from being offered as a merge into itself. When the
        // meeting has no other speakers, the heading and chips are left out entirely.
        if (others.isNotEmpty()) {
            Text("Same person as…", style = MaterialTheme.typography.labelLarge)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each chip hands its whole Speaker object to onMerge. Placeholder targets get a "
                // (placeholder)" suffix so they can be told apart from named speakers.
                others.forEach { other ->
                    AssistChip(
                        onClick = { onMerge(other) },
                        label = {
                            Text(other.name + if (other.isPlaceholder) " (placeholder)" else "")
                        },
                    )
                }
            }
        }
        HorizontalDivider()
        // Both buttons only fire their callbacks and pass neither the typed name nor the speaker.
        Row {
            TextButton(onClick = onSuggestNames) {
                Text("Suggest names")
            }
            TextButton(onClick = onDetectWithAi) {
                Text("Detect with AI")
            }
        }
    }
}
