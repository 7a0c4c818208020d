package com.syvilin.core.ai.tts

/** An ElevenLabs voice from `/v1/voices`. */
data class Voice(val id: String, val name: String)
