package com.syvilin.core.ai.stt

import com.syvilin.core.ai.ProviderConfig
import java.io.File

/**
 * One audio file in, one [SttResult] out — the shape that's common to every speech-to-text engine.
 * Provider differences (diarization support, file-size cap) live behind this interface.
 */
interface SttClient {
    /**
     * Provider settings the client was built with; ElevenLabsStt reads its API key, base URL,
     * model and upload cap from here.
     */
    val config: ProviderConfig

    /** True if the engine supports speaker labels out of the box. */
    val supportsDiarization: Boolean

    /** Hard cap the provider accepts for an upload. */
    val maxUploadBytes: Long

    /**
     * Transcribe [audio]. [language] is a language hint ("en") or null for none.
     * [numSpeakers] is an optional hint for diarizing engines, null = auto.
     */
    suspend fun transcribe(audio: File, language: String?, durationMs: Long? = null, numSpeakers: Int? = null): SttResult
}
