/*
 * One Function1 that serves several roles by kind. Kind 0 removes from a Meeting the chat messages
 * whose ids are in keys. The other kinds turn a provider or TTS engine into a display label,
 * adding " (no key)" when a key is required but the provider is missing from keys.
 */
package com.syvilin.core.store

import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.TtsEngine
import com.syvilin.core.model.Meeting

@Suppress("clashingInstance")
class MeetingFilterLambda(private val kind: Int, private val keys: Set<*>) : Function1<Any?, Any?> {

    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val meeting = input as Meeting
            // Here keys holds message ids; the Set<*> type lets the same field hold ids or
            // ProviderId values.
            meeting.copy(chat = meeting.chat.filterNot { it.id in keys })
        }

        1 -> {
            // Only kind 1 accepts null, which is shown as the "Same as above" label instead of a
            // provider name.
            val id = input as ProviderId?
            if (id == null) {
                "Same as above"
            } else {
                buildString {
                    append(id.displayName)
                    if (id.keyRequired && id !in keys) append(" (no key)")
                }
            }
        }

        2 -> {
            val id = input as ProviderId
            buildString {
                append(id.displayName)
                if (id.keyRequired && id !in keys) append(" (no key)")
            }
        }

        3 -> {
            val id = input as ProviderId
            buildString {
                append(id.displayName)
                if (id.keyRequired && id !in keys) append(" (no key)")
            }
        }

        else -> {
            val engine = input as TtsEngine
            buildString {
                append(engine.displayName)
                // An ElevenLabs engine is checked against the ElevenLabs provider key; every other
                // engine gets its plain name.
                if (engine == TtsEngine.ELEVENLABS && ProviderId.ELEVENLABS !in keys) append(" (no key)")
            }
        }
    }
}
