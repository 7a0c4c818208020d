package com.syvilin.core.ai.stt

import androidx.work.impl.OperationImpl
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import java.io.File
import kotlin.math.roundToLong
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/** The speech-to-text client of [config]'s cloud provider (on-device speech is not built here). */
fun createSttClient(config: ProviderConfig, http: OkHttpClient): SttClient = when (config.id) {
    ProviderId.ASSEMBLYAI -> AssemblyAiStt(config, http)
    ProviderId.ELEVENLABS -> ElevenLabsStt(config, http)
    // The Deepgram client stands in OperationImpl as its classId 9 role.
    ProviderId.DEEPGRAM -> OperationImpl(config, http)
    else -> throw AiException("${config.id.displayName} has no speech-to-text client")
}

/** The upload content type of an audio file, from its extension. */
fun File.audioMediaType(): MediaType = when (extension.lowercase()) {
    "m4a", "mp4", "aac" -> "audio/mp4"
    "mp3" -> "audio/mpeg"
    "wav" -> "audio/wav"
    "ogg", "opus" -> "audio/ogg"
    "webm" -> "audio/webm"
    "flac" -> "audio/flac"
    else -> "application/octet-stream"
}.toMediaType()

/** Seconds as a provider reports them, in whole milliseconds; a missing value counts as 0. */
fun Double?.secondsToMs(): Long = ((this ?: 0.0) * 1000).roundToLong()
