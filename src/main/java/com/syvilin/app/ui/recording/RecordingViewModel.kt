/*
 * Gives the recording screen the recorder's state, the meeting it belongs to and whether
 * auto-recording is on, and passes user actions to the container's services. Both derived flows
 * keep running for 5 seconds after the last collector leaves, so a quick resubscribe does not
 * restart them. Each action starts a coroutine in viewModelScope and returns at once, and that
 * coroutine is cancelled when the ViewModel is cleared.
 */
package com.syvilin.app.ui.recording

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because mapLatest is an experimental coroutines API.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class RecordingViewModel(
    val container: AppContainer,
) : ViewModel() {
    /**
     * Passed through as is, so it shares the recorder's own flow rather than a copy held by this
     * ViewModel.
     */
    val state = container.recorder.state

    /** The meeting of the current recording, or null. */
    val meeting =
        state.mapLatest { recState ->
            recState.meetingId?.let { container.meetings.get(it) }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Whether auto-recording is active; null until the first value arrives. */
    val autoActive: StateFlow<Boolean?> =
        container.autoRecorder.state
            .map { autoState -> autoState.active != null }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun keepRecording() {
        viewModelScope.launch {
            container.autoRecorder.keepRecording()
        }
    }

    fun noteBookmark(
        meetingId: String,
        id: String,
        note: String,
    ) {
        viewModelScope.launch {
            // Only bookmarks whose id matches get the new note; with ids a, b and id "b", only b
            // changes, and an unknown id leaves the list unchanged.
            container.meetings.update(
                meetingId,
            ) { m ->
                m.copy(bookmarks = m.bookmarks.map { if (it.id == id) it.copy(note = note) else it })
            }
        }
    }

    fun setExpectedSpeakers(
        id: String,
        count: Int?,
    ) {
        // A null count is passed on as it is.
        viewModelScope.launch {
            container.pipeline.setExpectedSpeakers(id, count)
        }
    }
}
