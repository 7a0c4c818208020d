package com.syvilin.app.ui.meeting

/** Dismisses the suggestion for this speaker. */
    suspend fun MeetingViewModel.dismissSuggestion(speakerId: String) {
        // Kept on the meeting record through repo.update, not in view state.
        repo.update(meetingId) { old ->
            old.copy(dismissedSpeakerSuggestions = old.dismissedSpeakerSuggestions + speakerId)
        }
    }
