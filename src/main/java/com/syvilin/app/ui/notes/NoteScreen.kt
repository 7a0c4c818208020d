package com.syvilin.app.ui.notes

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syvilin.app.appContainer
import com.syvilin.app.ui.common.MarkdownText
import com.syvilin.app.ui.common.shareText
import com.syvilin.core.ai.NoteAction

/** One note: title and text with autosave, dictation, the ✨ AI menu, read aloud, share and delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST")
@Composable
fun NoteScreen(noteId: String, onBack: () -> Unit) {
    val container = appContainer()
    val vm: NoteViewModel = viewModel(key = noteId) { NoteViewModel(container, noteId) }
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val title = vm.title.collectAsState()
    val content = vm.content.collectAsState()
    val busy = vm.busy.collectAsState()
    val result = vm.result.collectAsState()
    val dictating = vm.dictating.collectAsState()
    val speaking = vm.speaking.collectAsState()
    val aiMenu = remember { mutableStateOf(false) }
    // Null while the custom-instruction dialog is closed; otherwise the instruction typed so far.
    val customPrompt = remember { mutableStateOf<String?>(null) }
    val snackbar = remember { SnackbarHostState() }
    LaunchedEffect(vm) { NoteScreenLaunchedEffect(vm, snackbar)(this) }
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) vm.toggleDictation()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (dictating.value) "Dictating…" else "Note") },
                navigationIcon = { IconButton(onClick = onBack, content = NoteScreenSlots.backIcon) },
                actions = {
                    IconButton(onClick = {
                        // Stopping needs no permission; starting asks for the microphone once.
                        if (dictating.value || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            vm.toggleDictation()
                        } else {
                            micPermission.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    }) {
                        Icon(
                            if (dictating.value) Icons.Filled.Stop else Icons.Filled.Mic,
                            contentDescription = if (dictating.value) "Stop dictation" else "Dictate",
                        )
                    }
                    IconButton(
                        onClick = { aiMenu.value = true },
                        enabled = busy.value == null,
                        content = NoteScreenSlots.aiIcon,
                    )
                    DropdownMenu(expanded = aiMenu.value, onDismissRequest = { aiMenu.value = false }) {
                        NoteAction.entries.forEach { action ->
                            DropdownMenuItem(
                                text = { Text(action.label) },
                                onClick = {
                                    aiMenu.value = false
                                    // Only the title action asks for a single-line result.
                                    vm.runInstruction(action.label, action.instruction, action == NoteAction.TITLE)
                                },
                            )
                        }
                        DropdownMenuItem(
                            text = NoteScreenSlots.customInstructionText,
                            onClick = NoteScreenMenuDismissAction(aiMenu as MutableState<Any?>, customPrompt as MutableState<Any?>, 0),
                        )
                    }
                    IconButton(onClick = { vm.toggleReadAloud(content.value) }) {
                        val speakingThis = speaking.value == "note-$noteId"
                        Icon(
                            if (speakingThis) Icons.Filled.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                            contentDescription = if (speakingThis) "Stop reading" else "Read aloud",
                        )
                    }
                    IconButton(
                        onClick = {
                            // A blank title shares as "Note", but the Markdown heading keeps the raw title.
                            shareText(context, title.value.ifBlank { "Note" }, "# " + title.value + "\n\n" + content.value)
                        },
                        content = NoteScreenSlots.shareIcon,
                    )
                    IconButton(onClick = { vm.delete(onBack) }, content = NoteScreenSlots.deleteIcon)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().imePadding().padding(horizontal = 16.dp)) {
            busy.value?.let { label ->
                Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(label, style = MaterialTheme.typography.bodySmall)
                }
            }
            OutlinedTextField(
                value = title.value,
                onValueChange = vm::setTitle,
                modifier = Modifier.fillMaxWidth(),
                label = NoteScreenSlots.titleLabel,
                singleLine = true,
            )
            OutlinedTextField(
                value = content.value,
                onValueChange = vm::setContent,
                modifier = Modifier.fillMaxWidth().weight(1f).padding(vertical = 8.dp),
                placeholder = NoteScreenSlots.contentPlaceholder,
            )
        }
    }

    result.value?.let { r ->
        AlertDialog(
            onDismissRequest = { vm._result.value = null },
            confirmButton = {
                TextButton(onClick = NoteScreenWarmupActions(vm, 0), content = NoteScreenSlots.replaceNoteButtonContent)
            },
            dismissButton = {
                Row {
                    TextButton(onClick = NoteScreenWarmupActions(vm, 1), content = NoteScreenSlots.appendButtonContent)
                    TextButton(
                        onClick = {
                            // The result is copied before it is cleared, so the text isn't lost.
                            clipboard.setText(AnnotatedString(r.text))
                            vm._result.value = null
                        },
                        content = NoteScreenSlots.copyButtonContent,
                    )
                }
            },
            title = if (r.label != null) { { Text(r.label) } } else null,
            text = {
                Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) { MarkdownText(r.text) }
            },
        )
    }

    customPrompt.value?.let { prompt ->
        AlertDialog(
            onDismissRequest = { customPrompt.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        // A blank instruction runs nothing, but the dialog closes either way.
                        if (prompt.isNotBlank()) vm.runInstruction("Your instruction", prompt, false)
                        customPrompt.value = null
                    },
                    content = NoteScreenSlots.runButtonContent,
                )
            },
            dismissButton = {
                TextButton(onClick = { customPrompt.value = null }, content = NoteScreenSlots.cancelButtonContent)
            },
            title = NoteScreenSlots.promptDialogTitle,
            text = {
                OutlinedTextField(
                    value = prompt,
                    onValueChange = { customPrompt.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = NoteScreenSlots.promptPlaceholder,
                )
            },
        )
    }
}
