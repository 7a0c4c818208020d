/*
 * Transcribes an audio file through AssemblyAI in three sequential calls inside transcribe: upload
 * the bytes, start a job with the returned upload_url, then poll that job's id until it finishes.
 * Every request goes through request(), which adds config.baseUrl and the API key. A finished job
 * becomes an SttResult of RawSegments, from diarized utterances when present and otherwise from
 * the plain transcript text.
 */
package com.syvilin.core.ai.stt

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.executeForJson
import com.syvilin.core.ai.toBody
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * AssemblyAI.
 *
 * Async 3-step flow:
 *   1. POST /v2/upload      — bytes in, returns an upload_url
 *   2. POST /v2/transcript  — kicks off the job, returns a job id
 *   3. GET  /v2/transcript/{id} — poll every few seconds until status=completed
 *
 * Diarization comes back as a top-level `utterances` array,
 * each with start/end ms, text, and a `speaker` label.
 */
class AssemblyAiStt(
    override val config: ProviderConfig,
    private val http: OkHttpClient,
) : SttClient {

    /**
     * Read from config.id on every access rather than stored.
     */
    override val maxUploadBytes: Long
        get() = config.id.maxUploadBytes
    override val supportsDiarization = true

    private val pollIntervalMs = 3_000L
    /**
     * 1200 polls × 3000 ms is about 3,600,000 ms of waiting, and each request's own time comes on
     * top of that.
     */
    private val maxPolls = 1200 // ~60 minutes at 3 s intervals

    /**
     * The Authorization header carries config.apiKey exactly as given, with no scheme prefix.
     */
    private fun request(path: String): Request.Builder = Request.Builder()
        .url(config.baseUrl + path)
        .header("Authorization", config.apiKey)

    override suspend fun transcribe(
        file: File,
        language: String?,
        audioDurationMs: Long?,
        speakersExpected: Int?,
    ): SttResult {
        // Step 1: upload bytes.
        val uploadReq = request("/v2/upload")
            .method("POST", file.asRequestBody(file.audioMediaType()))
            .build()
        val uploadJson = http.executeForJson(uploadReq, config.id)
        // If upload_url is missing or JSON null, the call throws before any job is started.
        val uploadUrl = uploadJson["upload_url"]?.jsonPrimitive?.contentOrNull
            ?: throw AiException("AssemblyAI upload failed")

        // Step 2: kick off job.
        val startReq = request("/v2/transcript")
            .method("POST", buildJsonObject {
                put("audio_url", uploadUrl)
                // Speaker labels are always requested; speakers_expected is sent only when the
                // caller supplies a count.
                put("speaker_labels", true)
                if (speakersExpected != null) put("speakers_expected", speakersExpected)
                if (config.sttModel.isNotBlank()) put("speech_model", config.sttModel)
                // A null or blank language, such as "", turns on language detection instead of
                // sending language_code.
                if (!language.isNullOrBlank()) {
                    put("language_code", language)
                } else {
                    put("language_detection", true)
                }
            }.toBody())
            .build()
        val jobJson = http.executeForJson(startReq, config.id)
        val jobId = jobJson["id"]?.jsonPrimitive?.contentOrNull
            ?: throw AiException("AssemblyAI did not return a job id")

        // Step 3: poll.
        repeat(maxPolls) {
            val pollReq = request("/v2/transcript/$jobId").get().build()
            val status = http.executeForJson(pollReq, config.id)
            // A missing or null status falls into the else branch, so it is polled again rather
            // than treated as a failure.
            when (status["status"]?.jsonPrimitive?.contentOrNull) {
                "completed" -> {
                    // If utterances is not an array, it counts as empty and the code falls through
                    // to the whole-text path.
                    val utterances = (status["utterances"] as? JsonArray).orEmpty()
                        .filterIsInstance<JsonObject>()
                    if (utterances.isNotEmpty()) {
                        val segments = utterances.mapNotNull { u ->
                            val text = u["text"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
                            // Utterances whose text is blank after trimming are dropped, and a
                            // missing start or end becomes 0.
                            if (text.isEmpty()) return@mapNotNull null
                            RawSegment(
                                startMs = u["start"]?.jsonPrimitive?.longOrNull ?: 0L,
                                endMs = u["end"]?.jsonPrimitive?.longOrNull ?: 0L,
                                text = text,
                                speakerLabel = u["speaker"]?.jsonPrimitive?.contentOrNull,
                                confidence = u["confidence"]?.jsonPrimitive?.floatOrNull,
                            )
                        }
                        // Diarized is true if any kept segment has a speaker label. If every
                        // utterance was blank, the result is an empty list with diarized false.
                        return SttResult(segments, segments.any { it.speakerLabel != null })
                    }
                    // Fallback: the whole transcript becomes one segment from 0 to
                    // audioDurationMs, or 0 to 0 when the duration is unknown.
                    val text = status["text"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
                    if (text.isEmpty()) return SttResult(emptyList(), false)
                    return SttResult(
                        listOf(RawSegment(0L, audioDurationMs ?: 0L, text)),
                        diarized = false,
                    )
                }
                "error" -> throw AiException(
                    "AssemblyAI error: ${status["error"]?.jsonPrimitive?.contentOrNull ?: "unknown"}",
                )
                else -> delay(pollIntervalMs)
            }
        }
        // Reached only after all 1200 polls return neither completed nor error.
        throw AiException("AssemblyAI transcription timed out")
    }
}
