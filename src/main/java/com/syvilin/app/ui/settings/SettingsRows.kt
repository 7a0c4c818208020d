package com.syvilin.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.syvilin.app.storage.formatBytes

/** One line of the storage breakdown: what, and how much space it takes. */
@Composable
fun StorageLine(label: String, bytes: Long) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        Text(formatBytes(bytes), style = MaterialTheme.typography.bodySmall)
    }
}

/** A text setting saved on every keystroke. */
@Composable
fun SettingField(label: String, value: String, keyboard: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    var text by remember { mutableStateOf(value) }
    OutlinedTextField(
        value = text,
        onValueChange = { text = it; onChange(it) },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A secret is never shown again: the field only says whether one is stored, and saves what is typed. */
@Composable
fun SecretField(label: String, stored: Boolean, onSave: (String) -> Unit) {
    var text by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text(label) },
            placeholder = { if (stored) Text("Saved") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = { onSave(text.trim()); text = "" }, enabled = text.isNotBlank()) { Text("Save") }
    }
}

/** A check box with its label; the whole row toggles it. */
@Composable
fun CheckRow(text: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The "Test" button of a connection, with the last result beside it. */
@Composable
fun TestRow(status: ProviderStatus?, onTest: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = onTest, enabled = status != ProviderStatus.Working) { Text("Test") }
        StatusText(status, Modifier.padding(start = 12.dp))
    }
}

@Composable
fun StatusText(status: ProviderStatus?, modifier: Modifier = Modifier) {
    val (text, error) = when (status) {
        null -> return
        ProviderStatus.Working -> "Working…" to false
        is ProviderStatus.Ok -> status.message to false
        is ProviderStatus.Models -> "${status.models.size} models" to false
        is ProviderStatus.Voices -> "${status.voices.size} voices" to false
        is ProviderStatus.Failed -> status.message to true
    }
    Text(
        text, modifier, style = MaterialTheme.typography.bodySmall,
        color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** An export destination: a header with its status that opens to show [content]. */
@Composable
fun ExportCard(title: String, status: String, expanded: Boolean, onToggle: () -> Unit, content: @Composable () -> Unit) {
    OutlinedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(status, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
        }
        if (expanded) Column(Modifier.padding(12.dp)) { content() }
    }
}

/** The result of a finished job, dismissed with the close button. */
@Composable
fun Outcome(message: String, error: Boolean, onDismiss: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            message, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall,
            color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, contentDescription = "Dismiss") }
    }
}

/**
 * Asks for a backup password. With [confirmTwice] it is typed twice and must be at least 8
 * characters; [withRecordings] non-null adds the "Include recordings" choice.
 */
@Composable
fun PasswordDialog(
    title: String,
    message: String,
    confirmLabel: String,
    confirmTwice: Boolean,
    withRecordings: Boolean?,
    onDismiss: () -> Unit,
    onConfirm: (CharArray, Boolean) -> Unit,
) {
    var password by remember { mutableStateOf("") }
    var again by remember { mutableStateOf("") }
    var recordings by remember { mutableStateOf(withRecordings ?: false) }
    val tooShort = confirmTwice && password.length < 8
    val mismatch = confirmTwice && again.isNotEmpty() && again != password
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                if (message.isNotBlank()) Text(message, style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(
                    password, { password = it }, label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    supportingText = if (confirmTwice) ({ Text("At least 8 characters") }) else null,
                )
                if (confirmTwice) {
                    OutlinedTextField(
                        again, { again = it }, label = { Text("Password again") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation(), isError = mismatch,
                        supportingText = if (mismatch) ({ Text("The passwords don't match") }) else null,
                    )
                }
                if (withRecordings != null) CheckRow("Include recordings", recordings) { recordings = it }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(password.toCharArray(), recordings) },
                enabled = password.isNotEmpty() && !tooShort && (!confirmTwice || again == password),
            ) { Text(confirmLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
