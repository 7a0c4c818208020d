/*
 * Runs one of five view-model actions chosen by classId: clear the excerpt, delete the recording,
 * clear the chat, set one expected speaker, or empty the selection. Deletion and chat clearing
 * launch in viewModelScope, so invoke returns before they finish.
 */
package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class MeetingViewModelAction(
    private val model: MeetingViewModel,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                model.excerpt.value = null
            }

            1 -> {
                model.viewModelScope.launch {
                    model.deleteRecording()
                }
            }

            2 -> {
                model.viewModelScope.launch {
                    model.clearChat()
                }
            }

            3 -> {
                model.setExpectedSpeakers(1)
            }

            else -> {
                model.selection.value = emptySet()
            }
        }
    }
}
