/*
 * Handles submitted text in one of three ways chosen by classId, and sets the captured Boolean
 * state to false in each. classId 0 stores the trimmed text as the agenda and regenerates
 * insights. The other branches pass the text as the first or second argument of assignSelection.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class MeetingTabsStringAction(
    private val model: MeetingViewModel,
    private val state: MutableState<Boolean>,
    private val classId: Int,
) : (String) -> Unit {
    override fun invoke(text: String) {
        when (classId) {
            0 -> {
                // The state is cleared before the task starts, whereas branches 1 and 2 clear it
                // after launching their coroutine.
                state.value = false
                // The agenda update runs before generateInsights inside one block, so generation
                // begins only after the new agenda is stored.
                model.launchTask(
                    Busy.INSIGHTS,
                    force = true,
                    block = { model.repo.update(model.meetingId) { it.copy(agenda = text.trim()) }; GenerateGapsSteps(model).generateInsights() },
                )
            }

            1 -> {
                model.viewModelScope.launch {
                    model.assignSelection(text, "")
                }
                state.value = false
            }

            else -> {
                model.viewModelScope.launch {
                    model.assignSelection(null, text)
                }
                state.value = false
            }
        }
    }
}
