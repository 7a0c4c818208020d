/*
 * Renders the body of a chat bubble and a voice-memory settings section as two independent
 * composables that share no state. The bubble reads an AskMessage and reports taps back through
 * callbacks. The voice section reads settings and saved voice profiles and sends toggle and delete
 * actions to the SettingsViewModel.
 */
package com.syvilin.app.ui.ask

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.RecordVoiceOver
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.syvilin.app.speech.ModelCatalog
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.AskSource
import com.syvilin.app.ui.common.ErrorFixButton
import com.syvilin.app.ui.common.StoppedLabel
import com.syvilin.app.ui.common.ToggleRow
import com.syvilin.core.speakers.VoiceProfile

/**
 * Non-error assistant replies go through SelectionContainer so their text can be copied. The
 * user's own messages and error messages show as plain text instead.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun MessageBubbleContent(
    message: AskMessage,
    mine: Boolean,
    onOpenSettings: (String) -> Unit,
    onOpenSource: (AskSource) -> Unit,
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A message that is both mine and an error takes this branch, so it shows the scope label,
        // the text and the fix button together.
        if (mine || message.isError) {
            // A blank scope, such as "" or spaces only, shows no "Only …" label.
            if (mine && message.scope.isNotBlank()) {
                Text("Only ${message.scope}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            Text(message.content, style = MaterialTheme.typography.bodyMedium)
            if (message.isError) {
                ErrorFixButton(message.content, onOpenSettings)
            }
        } else {
            SelectionContainer { Text(message.content, style = MaterialTheme.typography.bodyMedium) }
            // The stopped label lives only in the reply branch, so a stopped flag on the user's
            // own message or on an error is never shown.
            if (message.stopped) StoppedLabel()
        }
        // Sources are listed for every kind of message, own messages and errors included, whenever
        // the list is non-empty.
        if (message.sources.isNotEmpty()) {
            Text("Sources", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            // FlowRow wraps the chips onto new lines. Each label is clipped to one line with an
            // ellipsis, so long source names don't grow the chip's height.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                message.sources.forEach { source ->
                    AssistChip(onClick = { onOpenSource(source) }, label = { Text(source.label, maxLines = 1, overflow = TextOverflow.Ellipsis) })
                }
            }
        }
    }
}

/**
 * Emits sibling elements with no container of its own, so the caller's layout decides how they
 * stack.
 */
@Composable
private fun VoiceMemoryContent(
    model: SettingsViewModel,
    settings: AppSettings,
    voices: List<VoiceProfile>,
    mine: Boolean,
) {
    Text(
        "Name a speaker once and SyviLin recognises their voice in later meetings. " +
            "Voiceprints are computed and stored only on this phone.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // When mine is true the subtitle pluralises the count, giving "1 saved voice" but "0 saved
    // voices" and "3 saved voices".
    ToggleRow(
        title = "Remember voices",
        subtitle = if (mine) "${voices.size} saved voice${if (voices.size == 1) "" else "s"}"
            else "Needs the speaker detection pack above.",
        checked = settings.rememberVoices,
        onChange = model::setRememberVoices,
    )
    // sortedBy builds a sorted copy and leaves voices unchanged. Its default string order is
    // case-sensitive, so "Bob" comes before "alice".
    voices.sortedBy { it.name }.forEach { profile ->
        Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative, so screen readers skip it; the delete button below carries
            // the speaker's name instead.
            Icon(Icons.Outlined.RecordVoiceOver, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            // The weight makes this column take the leftover width, which pushes the delete button
            // to the row's end.
            Column(Modifier.weight(1f)) {
                Text(profile.name, style = MaterialTheme.typography.bodyMedium)
                // Voiceprints from a different embedding model can't be matched against new audio
                val summary = if (profile.model != ModelCatalog.embedding.id) {
                    "Saved with the older speaker model. Name them in a meeting to save their voice again."
                } else {
                    "Learned from ${profile.samples} meeting${if (profile.samples == 1) "" else "s"}"
                }
                Text(summary, style = MaterialTheme.typography.labelSmall)
            }
            // A tap calls forgetVoice at once, with no confirmation step in this code.
            IconButton(onClick = { model.forgetVoice(profile) }) {
                Icon(Icons.Outlined.Delete, contentDescription = "Forget ${profile.name}")
            }
        }
    }
}
