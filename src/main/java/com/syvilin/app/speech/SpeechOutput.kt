package com.syvilin.app.speech

import android.content.Context
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

import androidx.lifecycle.viewmodel.internal.CloseableCoroutineScope

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.TtsEngine
import com.syvilin.core.ai.tts.SentenceStream

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the agent's replies aloud — the other half of a hands-free conversation.
 *
 * Two engines, picked in Settings: the **phone's built-in TTS** or a **cloud voice**. A
 * streamed reply is **spoken piece by piece as it arrives**, queued so it never talks over
 * itself.
 *
 * This class only **speaks**; its callers decide **when**.
 */
class SpeechOutput(
    private val context: Context,
    private val settings: () -> AppSettings,
    private val apiKey: () -> String,
    private val aiClient: () -> AiClient,
) {
    private var tts: TextToSpeech? = null
    private var ttsReady = false
    private var player: MediaPlayer? = null

    private val _speaking = MutableStateFlow<String?>(null) // e.g. "voice" — drives the UI
    val speaking: StateFlow<String?> = _speaking

    /**
     * The reply currently being spoken from a live stream (null when no live stream is on).
     *
     * Streamed reply deltas are fed to the speaker as they arrive, one reply at a time — call
     * [begin] when a reply starts, [onDelta] as it streams, then [finish] (or [stop] / [speak]
     * on cancel or error). A new [begin] cuts off whatever was still speaking, so a second send
     * never overlaps the first.
     */
    private var live: LiveSpeech? = null

    /** Completion gates of in-flight device utterances, by utterance id. */
    private val pending = mutableMapOf<String, CompletableDeferred<Boolean>>()

    /** Opens a fresh live-speech pipeline for the next reply, cutting off any prior one. */
    fun begin() {
        // Bump the generation and clear speaking up front, so a prior queue still playing on
        // the audio path stops when this one starts.
        stop()
        // The new stream captures the generation after stop() has bumped it. Any later stop()
        // makes its checks fail.
        live = LiveSpeech(scope, generation)
    }

    /** Feeds the streaming reply's accumulated text; whole sentences are queued to speak. */
    fun onDelta(accumulated: String) {
        val speech = live ?: return
        // Locked on the same object as finish(), so a late delta and the final flush cannot both
        // consume the same text.
        synchronized(speech.sentences) { for (s in speech.sentences.feed(accumulated)) speech.queue.trySend(s) }
    }

    /** Flushes the reply (preferring the final text) and lets the queued speech finish. */
    suspend fun finish(full: String) {
        val speech = live ?: return
        speech.finish(full)
    }

    /**
     * Bumped on every [stop]. An in-flight one-shot [speak] captures it and aborts the moment it
     * changes, so playback started from a transcription that lands *after* the mic was toggled
     * off (cancel, or a new send arriving first) can't sneak in and speak over the new state.
     */
    private var generation = 0
    private val scope = CloseableCoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Speaks [text] as a **one-shot** reply. A no-op when there's nothing to say. Any speech
     * already running — including a live stream — is cut off first, so it never overlaps.
     */
    fun speak(text: String, messageId: String) {
        if (text.isBlank()) return
        stop() // tears down `live` and bumps the generation, cutting off any prior utterance
        val myGen = generation
        scope.launch {
            if (generation != myGen) return@launch
            _speaking.value = "voice"
            // A failed synthesis clears the indicator only if no newer speech has taken it over.
            val file = runCatching { synthesize(text) }.getOrNull() ?: null.also {
                if (generation == myGen) _speaking.value = null
            }
            // A stop() during synthesis leaves the file unplayed.
            if (generation != myGen) return@launch
            if (file != null) playFile(messageId, file)
        }
    }

    /** Stops any in-progress voice, drops queued sentences, and clears the UI. */
    fun stop() {
        generation++ // invalidate a speak() job still awaiting its transcription / synthesis
        live?.job?.cancel(); live?.queue?.close(); live = null // drop a live stream's queue
        tts?.stop()
        // Releases any speakDevice() still waiting on utterance gates that the stopped engine will
        // never report.
        pending.values.forEach { it.complete(false) }
        pending.clear()
        player?.runCatching { stop(); release() }
        player = null
        _speaking.value = null
    }

    fun release() {
        stop()
        // The engine is shut down and the scope closed, so nothing launched afterwards runs.
        tts?.runCatching { stop(); shutdown() }
        tts = null
        scope.close()
    }

    // ---- the two engines ----

    /** Renders [text] and returns the audio file, streaming the bytes when the provider supports it. */
    private suspend fun synthesize(text: String): File {
        val dir = File(context.cacheDir, "speech").apply { mkdirs() }
        val provider = settings().ttsProvider
        val model = settings().ttsModel
        // Every call writes to this one file, so each synthesis replaces the previous one.
        val out = File(dir, "reply.${provider.ttsExtension}")
        if (provider.apiStyle == ApiStyle.INWORLD_ANTHROPIC) {
            // Inworld streams audiocontent JSON chunks. Parse them if interrupted, so cancellation
            // keeps the partial output without playing half a WAV byte stream.
            val pcm = ByteArrayOutputStream()
            var wavChunk = false
            // Once a chunk of at most 16 bytes starting with "RIFF" arrives, that chunk is dropped
            // and every later chunk is buffered as raw PCM.
            aiClient().streamTtsChunks(provider, apiKey(), model, text, VOICE).collect { chunk ->
                if (wavChunk) pcm.write(chunk)
                else if (chunk.size <= 16 && chunk.take(4).toByteArray().contentEquals("RIFF".toByteArray())) wavChunk = true
                else out.outputStream().use { it.write(chunk) }
            }
            // The header is written only after collection ends, because the header needs the total
            // PCM length.
            if (wavChunk) {
                val data = pcm.toByteArray()
                out.outputStream().use { audio ->
                    audio.write(wavHeader(data.size))
                    audio.write(data)
                }
            }
        } else if (provider.defaultTtsApiStyle == ApiStyle.GEMINI_GENERATE) {
            // Gemini returns one base64 inline_data part; decode and assemble the lossless WAV.
            val pcm = aiClient().fullTts(provider, apiKey(), model, text, VOICE)
            out.outputStream().use { audio ->
                audio.write(wavHeader(pcm.size))
                audio.write(pcm)
            }
        } else if (provider.supportsTtsStream) {
            aiClient().streamTtsBytes(provider, apiKey(), model, text, VOICE).collect { out.appendBytes(it) }
        } else {
            out.writeBytes(aiClient().fullTts(provider, apiKey(), model, text, VOICE))
        }
        return out
    }

    /** Plays [file] as [messageId] and suspends until playback completes or fails. */
    private suspend fun playFile(messageId: String, file: File) {
        val done = CompletableDeferred<Unit>()
        _speaking.value = messageId
        withContext(Dispatchers.Main) {
            MediaPlayer().apply {
                setDataSource(file.absolutePath)
                setOnCompletionListener { done.complete(Unit) }
                // Returning true marks the error as handled, so the completion listener is not
                // also called. Either path completes `done`, so await() does not hang.
                setOnErrorListener { _, _, _ -> done.complete(Unit); true }
                prepare(); start()
            }.also { player = it }
        }
        done.await()
        // A newer playback may already have set its own id, and that id is left in place.
        if (_speaking.value == messageId) _speaking.value = null
    }

    /** The built-in device voice, created on first use; finished utterances complete their [pending] gate. */
    private suspend fun deviceTts(): TextToSpeech {
        // An engine is reused only after its init callback has fired.
        tts?.let { if (ttsReady) return it }
        val status = CompletableDeferred<Int>()
        val engine = withContext(Dispatchers.Main) { TextToSpeech(context) { status.complete(it) } }
        status.await()
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {}

            override fun onDone(utteranceId: String) {
                pending.remove(utteranceId)?.complete(true)
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) {
                pending.remove(utteranceId)?.complete(false)
            }
        })
        tts = engine
        ttsReady = true
        return engine
    }

    /** The speaking side of a live text stream. */
    private inner class LiveSpeech(
        scope: CloseableCoroutineScope,
        val gen: Int,
    ) {
        val sentences = SentenceStream()
        val queue = Channel<String>(Channel.UNLIMITED)
        val job = scope.launch { speakQueue() }

        private suspend fun speakQueue() {
            try {
                when (settings().ttsEngine) {
                    TtsEngine.DEVICE -> speakDevice()
                    TtsEngine.OPENAI -> speakAudio()
                }
            } finally {
                clearSpeaking()
            }
        }

        private suspend fun speakDevice() {
            val tts = deviceTts()
            val gates = ArrayList<CompletableDeferred<Boolean>>()
            var chunk = 0
            for (outer in queue) {
                if (generation != gen) return
                _speaking.value = "voice"
                // Each TTS call gets a bounded size. For example, a max input of 4000 gives 3900,
                // and a max of 300 is raised to 500.
                for (inner in split(outer, (TextToSpeech.getMaxSpeechInputLength() - 100).coerceIn(500, 3900))) {
                    // The counter keeps ids unique within one stream, so each id maps to exactly
                    // one gate.
                    val id = "voice#live${chunk++}"
                    val gate = CompletableDeferred<Boolean>().also { pending[id] = it }
                    withContext(Dispatchers.Main) { tts.speak(inner, TextToSpeech.QUEUE_ADD, null, id) }
                    gates += gate
                }
            }
            // Waits for the utterances in order and stops at the first one that fails or is
            // cancelled. stop() completes every gate with false, so this never hangs after a stop.
            for (gate in gates) if (!gate.await()) break
        }

        private suspend fun speakAudio() {
            for (outer in queue) {
                // The generation is checked both before and after synthesis, so a stop() during
                // either step ends the loop.
                if (generation != gen) return
                _speaking.value = "voice"
                val file = withContext(Dispatchers.IO) { synthesize(outer) }
                if (generation != gen) return
                playFile("voice", file)
            }
        }

        private fun clearSpeaking() {
            // A newer stream or one-shot reply keeps its indicator.
            if (_speaking.value == "voice" && generation == gen) _speaking.value = null
        }

        suspend fun finish(full: String) {
            val inner = synchronized(sentences) {
                // If the final text is shorter than what was already fed, there is no new tail.
                // Marking all of it consumed keeps later deltas from being spoken twice.
                val tail = if (full.length >= sentences.consumed) full.substring(sentences.consumed) else ""
                sentences.consumed = full.length
                // The unfinished sentence still held back is joined to the tail, so the end of the
                // reply is spoken even without closing punctuation.
                val text = listOf(sentences.held, tail.trim()).filter { it.isNotEmpty() }.joinToString(" ").fromMarkdown().trim()
                sentences.held = ""
                if (text.isEmpty()) emptyList() else listOf(text)
            }
            inner.forEach { queue.trySend(it) }
            // Closing the queue ends the `for` loop in speakQueue once the queued sentences are
            // spoken. join() then suspends until playback finishes.
            queue.close()
            job.join()
            // The `finally` in speakQueue already cleared `_speaking` if nothing newer started speaking.
        }
    }
}

private fun split(text: String, limit: Int): List<String> {
    if (text.length <= limit) return listOf(text)
    val out = mutableListOf<String>()
    val sentences = text.splitAtSentences()
    var bucket = StringBuilder()

    fun flushBucket() {
        val piece = bucket.trim().toString()
        if (piece.isNotEmpty()) out += piece
        bucket = StringBuilder()
    }

    // A sentence longer than the limit flushes the bucket and is cut into fixed windows.
    sentences.forEach { sentence ->
        if (sentence.length > limit) { flushBucket(); windows(sentence, limit).forEach(out::add); return@forEach }
        // The +1 counts the joining space.
        if (bucket.length + sentence.length + 1 > limit) flushBucket()
        bucket.append(if (bucket.isEmpty()) "" else " ").append(sentence)
    }
    flushBucket()
    return out
}

/**
 * Windows start at 0, limit, 2×limit and so on. For example, 1200 characters with a limit of 500
 * give 500, 500 and 200 characters, each trimmed, with blank pieces dropped.
 */
private fun windows(text: String, limit: Int): List<String> =
    generateSequence(0) { i -> (i + limit).takeIf { it < text.length } }
        .map { i -> text.substring(i, minOf(i + limit, text.length)).trim() }
        .filter { it.isNotEmpty() }
        .toList()

private const val VOICE = "alloy"
