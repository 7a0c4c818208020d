package com.syvilin.core.ai.tts

import com.syvilin.app.speech.MarkdownSpeech
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.executeForBytes
import com.syvilin.core.ai.executeForJson
import com.syvilin.core.ai.toBody
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.ByteArrayOutputStream

/** ElevenLabs text-to-speech. The text is split into chunks of at most [CHUNK_CHARS]
 *  characters, each chunk is synthesized in its own request as
 *  `output_format=mp3_44100_128`, and the mp3 bytes are concatenated. */
class ElevenLabsTts(
    val config: ProviderConfig,
    val http: OkHttpClient,
) {
    companion object {
        /** Maximum number of characters sent in one request. */
        private const val CHUNK_CHARS = 2500
    }

    /** Voices (`GET /v1/voices`) as (voice_id, name) pairs; a missing name falls back to the id. */
    suspend fun listVoices(): List<Voice> {
        val request = Request.Builder()
            .url("${config.baseUrl}/v1/voices")
            .header("xi-api-key", config.apiKey)
            .get()
            .build()
        val json = http.executeForJson(request, config.id)
        // A missing voices array gives an empty list; entries that are not objects or that lack
        // voice_id are skipped.
        val voices = json["voices"]?.jsonArray.orEmpty().mapNotNull { el ->
            val obj = el as? JsonObject ?: return@mapNotNull null
            val id = obj["voice_id"]?.jsonPrimitive?.contentOrNull ?: return@mapNotNull null
            val name = obj["name"]?.jsonPrimitive?.contentOrNull ?: id
            Voice(id, name)
        }
        return voices
    }

    /** Synthesize [text] (any length) to mp3 bytes, sending it in chunks and
     *  concatenating the audio. */
    suspend fun synthesize(text: String): ByteArray {
        // The key is checked before splitting, so no request is sent without it.
        if (config.apiKey.isBlank()) {
            throw AiException("Add your ElevenLabs API key in Settings.")
        }
        val chunks = MarkdownSpeech.split(text, CHUNK_CHARS)
        // An empty chunk list fails here instead of returning an empty byte array.
        if (chunks.isEmpty()) throw AiException("Nothing to read aloud.")
        val out = ByteArrayOutputStream()
        for (chunk in chunks) {
            // A blank voiceId falls back to a fixed default voice.
            val voice = config.voiceId.ifBlank { "JBFqnCBsd6RMkjVDRZzb" }
            // output_format is sent as a query parameter, not in the JSON body.
            val url = "${config.baseUrl}/v1/text-to-speech/$voice".toHttpUrl().newBuilder()
                .addQueryParameter("output_format", "mp3_44100_128")
                .build()
            val request = Request.Builder().url(url)
                .header("xi-api-key", config.apiKey)
                .header("Accept", "audio/mpeg")
                .post(buildJsonObject {
                    put("text", chunk)
                    // A blank ttsModel falls back to eleven_multilingual_v2.
                    put("model_id", config.ttsModel.ifBlank { "eleven_multilingual_v2" })
                }.toBody())
                .build()
            // Chunks are requested one at a time in order, so the appended mp3 data follows the
            // text order.
            out.write(http.executeForBytes(request, config.id))
        }
        return out.toByteArray()
    }
}
