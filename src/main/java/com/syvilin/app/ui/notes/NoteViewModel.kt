package com.syvilin.app.ui.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.app.speech.Dictation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for editing a single note: holds the edited title and content,
 * autosaves them, and runs AI instructions, dictation and read-aloud.
 */
class NoteViewModel(private val container: AppContainer, private val noteId: String) : ViewModel() {

    private val repo = container.notes

    private val _title = MutableStateFlow(repo.get(noteId)?.title ?: "")
    val title: StateFlow<String> = _title.asStateFlow()

    private val _content = MutableStateFlow(repo.get(noteId)?.content ?: "")
    val content: StateFlow<String> = _content.asStateFlow()

    private val _busy = MutableStateFlow<String?>(null)
    val busy: StateFlow<String?> = _busy.asStateFlow()

    /** Holds a proposed AI result awaiting the user's append/replace choice. */
    internal val _result = MutableStateFlow<AiResult?>(null)
    val result: StateFlow<AiResult?> = _result.asStateFlow()

    private val _dictating = MutableStateFlow(false)
    val dictating: StateFlow<Boolean> = _dictating.asStateFlow()

    /**
     * Each message is delivered once and never replayed to a new collector.
     */
    private val _messages = Channel<String>(Channel.BUFFERED)
    val messages: Flow<String> = _messages.receiveAsFlow()

    /** Debounced autosave: cancelled and re-launched on every edit. */
    private var saveJob: Job? = null
    private val dictation = Dictation(container.appContext)
    val speaking = container.speech.speaking

    /** Writes the title and content together. */
    private suspend fun saveNote(title: String, content: String) = repo.update(noteId) {
        it.copy(title = title, content = content)
    }

    /** Updates the in-memory content and schedules a debounced save. */
    fun setContent(value: String) {
        _content.value = value
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            // Every edit restarts this wait, so a save runs 400 ms after the last edit.
            delay(400)
            saveNote(_title.value, _content.value)
        }
    }

    /** Updates the in-memory title; it is saved with the content after the same debounce. */
    fun setTitle(value: String) {
        _title.value = value
        setContent(_content.value)
    }

    /**
     * Single-flight AI call over the note. A title result rewrites the title
     * in place; other results open the chooser sheet.
     */
    fun runInstruction(label: String, instruction: String, isTitle: Boolean) {
        // The snapshot uses the unsaved edits, and nothing runs if the note no longer exists.
        val current = repo.get(noteId)?.copy(title = _title.value, content = _content.value)
            ?: return
        // Only one instruction runs at a time, and any later call is dropped while busy holds its
        // label.
        if (_busy.value != null) return
        _busy.value = "$label…"
        viewModelScope.launch {
            try {
                val raw = container.meetingAi.noteInstruction(current, instruction)
                if (isTitle) {
                    // First line only, stripped of quotes and heading marks.
                    val line = raw.lines().first().trim().trim('"', '#', ' ')
                    _title.value = line
                    // Persist after the debounce so rapid re-tags coalesce.
                    saveJob?.cancel()
                    saveJob = viewModelScope.launch {
                        delay(400)
                        saveNote(_title.value, _content.value)
                    }
                } else {
                    _result.value = AiResult(label, raw)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled call is not shown as an error message.
                if (e is CancellationException) throw e
                _messages.send(e.message ?: "AI request failed")
            } finally {
                // Busy is cleared on success, failure and cancellation alike.
                _busy.value = null
            }
        }
    }

    /** Replaces or appends to the note content using the proposed [result]. */
    fun applyResult(replace: Boolean) {
        val r = _result.value ?: return
        // For example, content "abc \n" with label "Summary" and text "x" becomes "abc\n\n##
        // Summary\nx".
        val next = if (!replace) _content.value.trimEnd() + "\n\n## ${r.label}\n${r.text}" else r.text
        setContent(next)
        _result.value = null
    }

    /**
     * Dictation is record-then-transcribe: toggling off stops recording,
     * transcribes the audio and appends the text to the note content.
     */
    fun toggleDictation() {
        if (_dictating.value) {
            _dictating.value = false
            // A null file means nothing was recorded, so busy is never set.
            val file = dictation.stop() ?: return
            _busy.value = "Transcribing…"
            viewModelScope.launch {
                try {
                    val lang = container.settings().transcriptionLanguage
                        .takeIf { it.isNotBlank() }
                    val t = container.ai.stt().transcribe(file, lang)
                    val text = t.segments.joinToString(" ") { it.text }.trim()
                    if (text.isNotEmpty()) {
                        val existing = _content.value.trimEnd()
                        setContent(if (existing.isNotEmpty()) "$existing\n$text" else text)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    _messages.send(e.message ?: "Transcription failed")
                } finally {
                    // The recording is deleted whether transcription succeeds or fails.
                    withContext(Dispatchers.IO) { file.delete() }
                    _busy.value = null
                }
            }
        } else {
            try {
                dictation.start()
                // This is set only after start succeeds, so a failed start leaves dictation off.
                _dictating.value = true
            } catch (e: Exception) {
                viewModelScope.launch { _messages.send("Could not start dictation: ${e.message}") }
            }
        }
    }

    fun toggleReadAloud(text: String) {
        // A second tap while this note is being read stops it.
        if (speaking.value == "note-$noteId") return container.speech.stop()
        viewModelScope.launch {
            try {
                // This key must match the one checked in onCleared.
                container.speech.speak("note-$noteId", text)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _messages.send(e.message ?: "Could not read aloud")
            }
        }
    }

    /** Deletes the note, then calls [onDone]. */
    fun delete(onDone: () -> Unit) {
        viewModelScope.launch {
            // Cancelling first keeps a pending debounced save from writing after the delete.
            saveJob?.cancel()
            repo.delete(noteId)
            onDone()
        }
    }

    override fun onCleared() {
        // Speech is stopped only when this note's utterance is the one playing, so read-aloud
        // started elsewhere keeps going.
        if (speaking.value == "note-$noteId") container.speech.stop()
        dictation.stop()?.delete() // discard an unfinished recording
        // Commit a still-pending debounced save when the screen closes.
        // Saving uses the container scope, not viewModelScope, which is
        // already cancelled at this point.
        if (repo.get(noteId) != null) {
            // The values are copied before launching so the save writes what the screen showed
            // when it closed.
            val t = _title.value
            val c = _content.value
            // A note left entirely blank is deleted instead of saved.
            if (t.isBlank() && c.isBlank()) {
                container.scope.launch { repo.delete(noteId) }
            } else {
                // Only a save cancelled with the scope before it finished is committed here,
                // because an edit whose save already ran is stored.
                if (saveJob?.isCancelled == true) {
                    container.scope.launch {
                        repo.update(noteId) { it.copy(title = t, content = c) }
                    }
                }
            }
        }
    }
}
