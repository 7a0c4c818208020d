/*
 * Two stateless composables for the meeting screen. AskMessageContent draws the body of one chat
 * message: plain text for the user's own messages and errors, and selectable markdown with a
 * read-aloud toggle for assistant answers. It reads the meeting's chat and the id of the message
 * being spoken, and sends retry, speak and stop actions to the view model. PassphraseFields draws
 * backup passphrase inputs and writes straight into MutableState holders owned by the caller,
 * which also decides whether confirmation, the mismatch error and the settings choice appear.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.ErrorFixButton
import com.syvilin.app.ui.common.MarkdownText
import com.syvilin.app.ui.common.StoppedLabel
import com.syvilin.core.ai.ErrorFix
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.Meeting
import com.syvilin.core.transcript.TranscriptFormatter

// Body of one chat bubble in the Ask tab.
@Composable
internal fun AskMessageContent(
    m: ChatMessage,
    mine: Boolean,
    meeting: Meeting,
    vm: MeetingViewModel,
    onOpenSettings: (String) -> Unit,
    chatSending: Boolean,
    speakingMessageId: State<String?>,
) {
    Column(Modifier.padding(12.dp)) {
        // Which note moment an answer drew from ("About 4:10\u20139:05").
        val moment = m.excerpt
        // A message with no excerpt shows no moment label, so only answers tied to a note range
        // get one.
        if (moment != null) {
            Text(
                "About ${TranscriptFormatter.timestamp(moment.startMs)}" +
                    "\u2013${TranscriptFormatter.timestamp(moment.endMs)}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        val isError = m.isError
        // Both the user's own messages and error messages render as plain text rather than
        // markdown, so error text appears exactly as stored.
        if (mine || isError) {
            Text(
                m.content,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (isError) {
                // Only the newest error offers a fix and a retry.
                val last = meeting.chat.lastOrNull()
                // The match is by id against the last chat entry, so once any newer message
                // follows, an older error shows only its text. An empty chat makes last null, so
                // the comparison is against null.
                if (m.id == last?.id) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The fix button appears only when ErrorFix recognises the content and
                        // gives it a page; otherwise only Retry is offered.
                        if (ErrorFix.of(m.content)?.page != null) {
                            ErrorFixButton(m.content, onOpenSettings)
                        }
                        // Keying remember on vm and m keeps one click lambda across recompositions
                        // until the message changes. Retry is disabled while a send is in
                        // progress.
                        TextButton(
                            onClick = remember(vm, m) { { vm.retry(m) } },
                            enabled = !chatSending,
                        ) { Text("Retry") }
                    }
                }
            }
        } else {
            // Assistant answers are markdown, shown as selectable text.
            SelectionContainer { MarkdownText(m.content, Modifier.fillMaxWidth()) }
            if (m.stopped) StoppedLabel()
            // Read this answer aloud, or stop it while it is the one being read.
            val isSpeaking = speakingMessageId.value == m.id
            // isSpeaking is a key, so the lambda is rebuilt when the flag flips. Without it, the
            // remembered lambda would keep the old flag and call speak on a message that is
            // already being read.
            val onTogglePlay: () -> Unit = remember(isSpeaking, vm, m) {
                {
                    if (isSpeaking) {
                        vm.stopSpeaking()
                    } else {
                        vm.speak(m)
                    }
                }
            }
            IconButton(onClick = onTogglePlay, modifier = Modifier.size(32.dp)) {
                Icon(
                    if (isSpeaking) Icons.Filled.StopCircle else Icons.AutoMirrored.Filled.VolumeUp,
                    contentDescription = if (isSpeaking) "Stop reading" else "Read aloud",
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}

// Passphrase entry for a backup, with an optional confirmation field and an optional
// choice to take over the backup's settings.
@Composable
internal fun PassphraseFields(
    message: String,
    confirm: Boolean,
    mismatch: Boolean,
    backupSettings: Boolean?,
    passphrase: MutableState<String>,
    confirmation: MutableState<String>,
    useBackupSettings: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(message, style = MaterialTheme.typography.bodySmall)
        // Each keystroke goes straight into the caller's passphrase state. The warning that the
        // backup can't be opened without it shows only in confirm mode.
        OutlinedTextField(
            value = passphrase.value,
            onValueChange = { passphrase.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Passphrase") },
            supportingText = if (confirm) {
                { Text("The backup can't be opened without this passphrase.") }
            } else {
                null
            },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        // The second field exists only in confirm mode. This composable never compares the two
        // values; mismatch comes from the caller and only sets the error styling and message.
        if (confirm) {
            OutlinedTextField(
                value = confirmation.value,
                onValueChange = { confirmation.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Confirm passphrase") },
                supportingText = if (mismatch) {
                    { Text("Passphrases don't match") }
                } else {
                    null
                },
                isError = mismatch,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
            )
        }
        // Only whether backupSettings is null is checked here, and null hides the choice. The
        // checkbox state itself lives in useBackupSettings.
        if (backupSettings != null) {
            // The whole row toggles the same state as the checkbox, so tapping the label flips it
            // too.
            Row(
                Modifier.fillMaxWidth().clickable { useBackupSettings.value = !useBackupSettings.value },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = useBackupSettings.value,
                    onCheckedChange = { useBackupSettings.value = it },
                )
                Text(
                    "Use the backup's settings instead of this phone's",
                    Modifier.padding(end = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
