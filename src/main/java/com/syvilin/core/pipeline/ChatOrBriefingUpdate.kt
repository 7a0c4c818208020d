/*
 * Turns a piece of text into a meeting update: appended to the chat as a plain message or an
 * explanation, or set as the briefing.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.model.Briefing
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.Meeting
import java.util.UUID

/**
 * Adds [text] to the meeting as an assistant chat message (kind 0), as an assistant
 * explanation (kind 1), or as the meeting's briefing (any other kind), timestamped by
 * the pipeline's clock.
 */
internal class ChatOrBriefingUpdate(
    private val text: String,
    private val pipeline: MeetingPipeline,
    private val kind: Int,
) : (Meeting) -> Meeting {
    /**
     * The clock is read when the update is applied, not when it is built.
     */
    override fun invoke(meeting: Meeting): Meeting {
        when (kind) {
            0 -> {
                // Each message gets a fresh random id, so applying the update twice adds two
                // distinct messages.
                val message = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    role = ChatRole.ASSISTANT,
                    content = text,
                    createdAt = pipeline.clock(),
                )
                return meeting.copy(chat = meeting.chat + message)
            }
            1 -> {
                val explanation = ChatMessage(
                    id = UUID.randomUUID().toString(),
                    role = ChatRole.ASSISTANT,
                    content = text,
                    createdAt = pipeline.clock(),
                )
                return meeting.copy(chat = meeting.chat + explanation)
            }
            else -> {
                // The briefing replaces any earlier one rather than adding to it, and its third
                // field is left null.
                return meeting.copy(
                    briefing = Briefing(text, null, pipeline.clock()),
                )
            }
        }
    }
}
