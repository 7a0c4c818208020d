package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/** What reads answers aloud: the phone's own text-to-speech, or ElevenLabs voices. */
@Serializable
enum class TtsEngine(val displayName: String) {
    DEVICE("This phone"),
    ELEVENLABS("ElevenLabs"),
}
