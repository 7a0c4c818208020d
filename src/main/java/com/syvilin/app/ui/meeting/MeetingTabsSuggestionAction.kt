/*
 * Acts on one suggestion string: classId 0 dismisses it, and any other classId undoes a pending
 * RECORDING deletion for this meeting, with the suggestion string as its third argument.
 */
package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import com.syvilin.app.data.Deletions
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class MeetingTabsSuggestionAction(
    private val model: MeetingViewModel,
    private val suggestion: String,
    private val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any = when (classId) {
        // The dismissal runs in a coroutine on viewModelScope, so invoke returns before it
        // finishes.
        0 -> { model.viewModelScope.launch { model.dismissSuggestion(suggestion) }; Unit }
        else -> { model.container.deletions.undo(
                        Deletions.Pending(
                            model.meetingId,
                            Deletions.Kind.RECORDING,
                            suggestion,
                        ),
                    ); Unit }
    }
}
