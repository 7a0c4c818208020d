/*
 * Uploads one audio file to the ElevenLabs speech-to-text endpoint as a multipart form that asks
 * for word timestamps and diarization, then folds the returned word list into RawSegments. While
 * it walks the words, a shared text buffer plus running start, end and speaker values describe the
 * open segment, and flush turns that state into a segment and clears the buffer. A segment closes
 * on a speaker change, a gap over 1.5 s, or sentence-ending punctuation once it runs past 20 s. If
 * no segments come out, the top-level text becomes one segment from 0 to the given duration.
 */
package com.syvilin.core.ai.stt

import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.executeForJson
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * ElevenLabs Speech-to-Text ([POST /v1/speech-to-text]). Native word-level timestamps plus
 * `speaker_id` diarization; SyviLin groups words into [RawSegment]s on speaker/pause boundaries.
 */
internal class ElevenLabsStt(
    override val config: ProviderConfig,
    private val http: OkHttpClient,
) : SttClient {

    override val supportsDiarization = true
    override val maxUploadBytes: Long get() = config.id.maxUploadBytes

    override suspend fun transcribe(
        audio: File,
        language: String?,
        durationMs: Long?,
        numSpeakers: Int?,
    ): SttResult {
        // Fails before any network call, so a missing key never produces a request.
        if (config.apiKey.isBlank()) {
            throw AiException("Add your ElevenLabs API key in Settings.")
        }
        // An empty configured model falls back to "scribe_v2"; the language and speaker-count
        // parts are added only when the caller supplies them.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", audio.name, audio.asRequestBody(audio.audioMediaType()))
            .addFormDataPart("model_id", config.sttModel.ifBlank { "scribe_v2" })
            .addFormDataPart("diarize", "true")
            .addFormDataPart("timestamps_granularity", "word")
            .addFormDataPart("tag_audio_events", "false")
            .apply {
                if (!language.isNullOrBlank()) addFormDataPart("language_code", language)
                if (numSpeakers != null) addFormDataPart("num_speakers", numSpeakers.toString())
            }
            .build()
        val request = Request.Builder()
            .url(config.baseUrl + "/v1/speech-to-text")
            .header("xi-api-key", config.apiKey)
            .post(form)
            .build()
        val json = http.executeForJson(request, config.id)

        // Non-object entries are skipped, and a missing array yields an empty list, which leads to
        // the plain-text fallback.
        val words = json["words"]?.jsonArray?.mapNotNull { it as? JsonObject }.orEmpty()
        val segments = mutableListOf<RawSegment>()
        val text = StringBuilder()
        var segStartMs = 0L
        var segEndMs = 0L
        var curSpeaker: String? = null

        // Blank buffers add nothing, so a segment never has empty text; endMs is raised to startMs
        // if timestamps run backwards.
        fun flush() {
            val t = text.toString().trim()
            if (t.isNotEmpty()) {
                segments += RawSegment(
                    startMs = segStartMs,
                    endMs = segEndMs.coerceAtLeast(segStartMs),
                    text = t,
                    speakerLabel = curSpeaker,
                )
            }
            text.setLength(0)
        }

        for (word in words) {
            // Entries without a type count as words.
            val type = word["type"]?.jsonPrimitive?.contentOrNull ?: "word"
            val token = word["text"]?.jsonPrimitive?.contentOrNull.orEmpty()
            // Spacing is appended only after the first word, so a segment never starts with
            // whitespace.
            when (type) {
                "audio_event" -> Unit // [music] / (background noise) tags — drop from the transcript
                "spacing" -> if (text.isNotEmpty()) text.append(token.ifEmpty { " " })
                else -> {
                    val start = word["start"]?.jsonPrimitive?.content?.toDoubleOrNull().secondsToMs()
                    val end = word["end"]?.jsonPrimitive?.content?.toDoubleOrNull().secondsToMs()
                    val speaker = word["speaker_id"]?.jsonPrimitive?.contentOrNull
                    // For example, if the last word ended at 4000 ms and this one starts at 5600
                    // ms, the 1600 ms gap exceeds 1500 and starts a new segment.
                    val pause = text.isNotEmpty() && start - segEndMs > 1_500
                    // Break the segment at sentence boundaries too, but only once a segment runs over 20s
                    // so the line stays a readable size; turn/pause breaks still apply throughout.
                    val sentenceEnd = text.isNotEmpty() && end - segStartMs > 20_000 &&
                        text.trimEnd().lastOrNull()?.let { it in ".?!" } == true
                    // Start a new segment on a speaker change, a long pause, or a sentence boundary.
                    if (text.isNotEmpty() && (speaker != curSpeaker || pause || sentenceEnd)) {
                        flush()
                    }
                    // An empty buffer means a segment is opening, so its start and speaker come
                    // from this first word.
                    if (text.isEmpty()) {
                        segStartMs = start
                        curSpeaker = speaker
                    }
                    text.append(token)
                    segEndMs = end
                }
            }
        }
        // Emits the last open segment, which the loop never closes.
        flush()

        return if (segments.isNotEmpty()) {
            // Counts as diarized if even one segment carries a speaker label.
            SttResult(segments, diarized = segments.any { it.speakerLabel != null })
        } else {
            val t = json["text"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
            // An empty fallback text gives no segments rather than one blank segment.
            if (t.isEmpty()) SttResult(emptyList(), false)
            else SttResult(listOf(RawSegment(0, durationMs ?: 0, t)), false)
        }
    }

    private companion object
}
