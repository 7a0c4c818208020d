package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Set a single action item's done state and persist the change. */
fun MeetingViewModel.setActionDone(
    itemId: String,
    done: Boolean,
) {
    // Runs in viewModelScope, so the update is cancelled if the view model is cleared first.
    viewModelScope.launch { repo.update(meetingId) { it.withActionDone(itemId, done) } }
}
