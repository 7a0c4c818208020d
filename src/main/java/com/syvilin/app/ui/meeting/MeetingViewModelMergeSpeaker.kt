package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

internal class MeetingViewModelMergeSpeaker(
    private val model: MeetingViewModel,
    private val fromId: String,
    private val intoId: String,
) {
    suspend fun run() {
        val repo = model.repo; val meetingId = model.meetingId
        // If the meeting or either speaker is missing, nothing changes and no undo is offered.
        val before = repo.get(meetingId) ?: return
        // Names come from the snapshot, while the update below applies to the meeting as stored at
        // that moment.
        val fromName = before.speaker(fromId)?.name ?: return
        val intoName = before.speaker(intoId)?.name ?: return
        // Segments move to the kept speaker, and the merged speaker leaves the list.
        repo.update(meetingId) { m ->
            m.copy(
                speakers = m.speakers.filterNot { it.id == fromId },
                segments = m.segments.map { s ->
                    if (s.speakerId != fromId) s else s.copy(speakerId = intoId)
                },
            )
        }
        model._undoables.send(
            MeetingViewModel.Undoable(
                "Merged ${fromName} into $intoName",
                // Undo restores the meeting as it was before the merge.
                { model.viewModelScope.launch { MeetingViewModelMergeSpeakerUpdate(model, before).run() } },
            ),
        )
    }
}
