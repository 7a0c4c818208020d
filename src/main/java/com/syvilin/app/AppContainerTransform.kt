package com.syvilin.app

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus

// Makes the first of the given providers the selected one.
internal fun withFirstProvider(settings: AppSettings, providers: List<ProviderId>): AppSettings =
    settings.copy(chatProvider = providers.first())

// Marks a meeting whose processing was cut off by the app closing, keeping leftover chunks for a retry.
internal fun interrupted(meeting: Meeting, leftoverChunks: List<AudioChunk>): Meeting {
    // On a duplicate index, distinctBy keeps the first chunk, so a chunk from pendingChunks wins
    // over a leftover one. For example, pending [2, 0] plus leftover [2, 3] gives [0, 2, 3], in
    // index order for the retry.
    val failedAppend =
        (meeting.pendingChunks + leftoverChunks)
            .distinctBy { it.index }
            .sortedBy { it.index }
    // Any segment or remaining chunk makes the meeting READY; with neither it becomes ERROR.
    val hasWork =
        meeting.segments.isNotEmpty() ||
        failedAppend.isNotEmpty()
    // The audio path is dropped when the meeting was still RECORDING.
    return meeting.copy(
        status = if (hasWork) MeetingStatus.READY else MeetingStatus.ERROR,
        audioPath = meeting.audioPath?.takeIf { meeting.status != MeetingStatus.RECORDING },
        pendingChunks = failedAppend,
        lastError = "The app was closed while this meeting was being processed." +
            if (failedAppend.isNotEmpty()) " Tap retry to transcribe the remaining audio." else "",
    )
}
