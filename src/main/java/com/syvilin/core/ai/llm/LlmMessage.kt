package com.syvilin.core.ai.llm

/** Who speaks a chat turn; [wire] is the role's name in the request JSON. */
enum class LlmRole(val wire: String) { USER("user"), ASSISTANT("assistant") }

/** One turn of the conversation sent to a model. */
data class LlmMessage(val role: LlmRole, val content: String)

/**
 * Turns as chat APIs accept them: blank turns dropped, back-to-back turns of one role joined, and
 * a leading assistant turn left out so the conversation opens with the user.
 */
internal fun normalizedTurns(messages: List<LlmMessage>): List<LlmMessage> {
    val out = ArrayList<LlmMessage>()
    for (m in messages) {
        if (m.content.isBlank() || (out.isEmpty() && m.role == LlmRole.ASSISTANT)) continue
        val last = out.lastOrNull()
        if (last != null && last.role == m.role) out[out.size - 1] = last.copy(content = last.content + "\n\n" + m.content)
        else out += m
    }
    return out
}
