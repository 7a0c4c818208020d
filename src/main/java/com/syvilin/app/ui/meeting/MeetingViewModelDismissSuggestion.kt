/*
 * Clears the suggested name and its reason for the matching speaker, leaving other speakers
 * unchanged.
 */
package com.syvilin.app.ui.meeting

/** Dismisses the suggestion for this speaker. */
    suspend fun MeetingViewModel.dismissSuggestion(speakerId: String) {
        repo.update(meetingId) { old ->
            old.copy(speakers = old.speakers.map { if (it.id == speakerId) it.copy(suggestedName = null, suggestionReason = null) else it })
        }
    }
