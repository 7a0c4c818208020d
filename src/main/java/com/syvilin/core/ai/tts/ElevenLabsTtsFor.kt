package com.syvilin.core.ai.tts

import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.ProviderId

/** ElevenLabs text-to-speech with the stored ElevenLabs settings and key. */
fun elevenLabsTts(ai: LlmClient): ElevenLabsTts = ElevenLabsTts(ai.config(ProviderId.ELEVENLABS), ai.http)
