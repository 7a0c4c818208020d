/*
 * Writes the meeting's section notes by delegating to writeSectionNotes.
 */
package com.syvilin.core.pipeline

@Suppress("UnusedPrivateMember")
internal suspend fun MeetingPipeline.liveChunkWriteNotes(meetingId: String) = writeSectionNotes(meetingId)
