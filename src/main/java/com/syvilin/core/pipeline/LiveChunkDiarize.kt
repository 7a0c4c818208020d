/*
 * Runs live-block diarization for the given session as a non-final pass.
 */
package com.syvilin.core.pipeline

@Suppress("UnusedPrivateMember")
internal suspend fun MeetingPipeline.liveChunkDiarize(meetingId: String, session: MeetingPipeline.LiveSession) = diarizeLiveBlocks(meetingId, session, final = false)
