package com.syvilin.app.speech

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.TtsEngine
import com.syvilin.core.ai.tts.SentenceStream
import com.syvilin.core.ai.tts.elevenLabsTts
import com.syvilin.core.audio.Wav
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads text aloud — both a single outgoing message and a full collected briefing — and the
 * agent's replies in a hands-free conversation, spoken piece by piece as they stream in, queued so
 * it never talks over itself.
 *
 * Routes by [com.syvilin.core.ai.AppSettings.ttsEngine]:
 *  - DEVICE: Android's own text-to-speech.
 *  - ELEVENLABS: a neural voice fetched from the API and played in-app.
 *
 * This class only **speaks**; its callers decide **when**.
 */
class SpeechOutput(
    internal val context: Context,
    internal val ai: LlmClient,
    private val settings: () -> AppSettings,
) {

    private var tts: TextToSpeech? = null

    /**
     * The engine setting that [tts] was started for. When the setting changes, the old engine is
     * shut down and a new one started in its place (see [deviceTts]).
     */
    private var ttsEnginePackage: String? = null

    /** Resolves once the engine's startup callback reports success or failure. */
    private var ttsReady: CompletableDeferred<Boolean>? = null

    /** Key of what is being spoken (e.g. "voice" for a live reply) — null when idle. Drives the UI. */
    private val _speaking = MutableStateFlow<String?>(null)
    val speaking: StateFlow<String?> = _speaking.asStateFlow()

    /** Per-utterance completion deferreds for the device engine's queue. */
    private val pending = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    /**
     * Bumped on every [stop]. A live reply captures it and aborts the moment it changes, so speech
     * started for a reply that was cut off can't sneak in and speak over the new state.
     */
    @Volatile var generation = 0
        private set
    private var player: MediaPlayer? = null
    private var playback: CompletableDeferred<Unit>? = null

    /**
     * The reply currently being spoken from a live stream (null when no live stream is on).
     *
     * Streamed reply deltas are fed to the speaker as they arrive, one reply at a time — call
     * [begin] when a reply starts, [onDelta] as it streams, then [finish] (or [stop] / [speak]
     * on cancel or error). A new [begin] cuts off whatever was still speaking, so a second send
     * never overlaps the first.
     */
    private var live: LiveSpeech? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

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

    /** Read [text] aloud (speak-to-listen), under the given key [utteranceId]. */
    suspend fun speak(utteranceId: String, text: String) {
        val key = utteranceId
        // Cancels whatever is already speaking or playing before the new text starts, so only one
        // key is ever active. Blank text returns here before any key is published.
        stop()
        val plain = MarkdownSpeech.fromMarkdown(text)
        if (plain.isBlank()) return
        // The key is published before synthesis starts. The checks after the audio fetch and in
        // the finally block compare against it to tell whether a newer call has taken over.
        _speaking.value = key
        try {
            when (settings().ttsEngine) {
                TtsEngine.DEVICE -> speakOnDevice(key, plain)
                TtsEngine.ELEVENLABS -> {
                    val file = withContext(Dispatchers.IO) { renderAudio(context, plain) }
                    // A newer speak() or stop() may have run while the audio was fetched; only
                    // play if this key is still the one being spoken.
                    if (_speaking.value == key) playFile(key, file)
                }
            }
        } finally {
            // This is cleared only when the key is still ours, so a newer speak() that replaced it
            // keeps its own key visible in speaking.
            if (_speaking.value == key) _speaking.value = null
        }
    }

    /** Speaks in-process through the device engine and waits for the final chunk to finish. */
    private suspend fun speakOnDevice(key: String, plain: String) {
        val engine = deviceTts()
        // Chunk size: the engine's input limit minus a margin, clamped to 500..3900.
        val limit = (TextToSpeech.getMaxSpeechInputLength() - 100).coerceIn(500, 3900)
        val chunks = MarkdownSpeech.split(plain, limit)

        val completions = mutableListOf<CompletableDeferred<Boolean>>()
        for ((index, chunk) in chunks.withIndex()) {
            // Utterance ids take the form key#index, for example "msg#0" and "msg#1". The listener
            // uses this id to find the matching deferred in pending.
            val utteranceId = "$key#$index"
            val completion = CompletableDeferred<Boolean>()
            // The deferred is registered before the chunk is queued. This means a completion
            // callback for this id always finds its entry.
            pending[utteranceId] = completion
            val result = withContext(Dispatchers.Main) {
                engine.speakChunk(chunk = chunk, index = index, utteranceId = utteranceId)
            }
            // A rejected chunk gets no callback, so its deferred is resolved here.
            if (result != TextToSpeech.SUCCESS) pending.remove(utteranceId)?.complete(false)
            // The chunks are all queued first and awaited afterwards, so the engine plays them
            // back to back without waiting between submissions.
            completions += completion
        }

        // Wait for the chunks in order; a chunk completed false (stopped) ends the wait.
        for (completion in completions) if (!completion.await()) break
    }

    /**
     * Render a full briefing to one audio file in [dir]. On the device engine the text is
     * synthesized chunk by chunk into separate files, which are then combined.
     */
    suspend fun renderToFile(text: String, dir: File): File {
        val plain = MarkdownSpeech.fromMarkdown(text)
        // Unlike speak(), which returns silently on blank text, rendering fails with an error the
        // caller can show.
        if (plain.isBlank()) throw AiException("Nothing to read aloud.")
        dir.mkdirs()

        return when (settings().ttsEngine) {
            TtsEngine.ELEVENLABS -> withContext(Dispatchers.IO) { renderCloud(context, plain, dir) }
            TtsEngine.DEVICE -> {
                val engine = deviceTts()
                val limit = (TextToSpeech.getMaxSpeechInputLength() - 100)
                    .coerceIn(500, 3900)
                val chunks = MarkdownSpeech.split(plain, limit)
                val parts = chunks.mapIndexed { index, chunk ->
                    val target = File(context.cacheDir, "briefing_part_$index.wav")
                    // System.nanoTime() makes the id unique across repeated renders. A late
                    // callback from an earlier render therefore cannot complete a newer deferred.
                    val utteranceId = "render-$index-${System.nanoTime()}"
                    val completion = CompletableDeferred<Boolean>()
                    pending[utteranceId] = completion
                    val result = withContext(Dispatchers.Main) {
                        engine.synthesizeToFile(chunk, Bundle(), target, utteranceId)
                    }
                    // synthesizeToFile only reports whether the request was queued. A failure here
                    // means no callback will arrive, so the pending entry is removed before
                    // throwing.
                    if (result != TextToSpeech.SUCCESS) {
                        pending.remove(utteranceId)
                        throw AiException("The phone's voice could not create audio.")
                    }
                    // Each part gets up to 120 seconds. If the time runs out, withTimeout throws a
                    // cancellation exception instead of returning false.
                    val completed = withTimeout(120_000) { completion.await() }
                    // false here comes from stop(), which completes every pending deferred with
                    // false.
                    if (!completed) throw AiException("Creating the audio briefing was interrupted.")
                    target
                }
                // File I/O must stay off the main thread for long briefings.
                withContext(Dispatchers.IO) {
                    combineParts(dir, context, parts)
                }
            }
        }
    }

    /** Stop any speech / playback immediately, and drop a live stream's queued sentences. */
    fun stop() {
        generation += 1
        live?.job?.cancel(); live?.queue?.close(); live = null // drop a live stream's queue
        _speaking.value = null
        tts?.stop()
        // Completing the waiters with false unblocks speakOnDevice and renderToFile, which then
        // end their loops or throw instead of waiting forever.
        pending.values.forEach { it.complete(false) }
        pending.clear()
        // MediaPlayer.stop throws IllegalStateException in some player states, so the call is
        // wrapped to let the rest of stop() still run.
        runCatching { player?.stop() }
        // This releases the await in playFile, whose finally block then releases the player.
        playback?.complete(Unit)
    }

    fun release() {
        stop()
        // The engine is shut down and the scope cancelled, so nothing launched afterwards runs.
        tts?.runCatching { stop(); shutdown() }
        tts = null
        scope.cancel()
    }

    // ── Cloud voice ──

    /** Speaks [text] with ElevenLabs into the app cache (speech.mp3) for playback. */
    private suspend fun renderAudio(context: Context, text: String): File {
        val bytes = elevenLabsTts(ai).synthesize(text)
        val file = File(context.cacheDir, "speech.mp3")
        file.writeBytes(bytes)
        return file
    }

    /** The briefing spoken by ElevenLabs, kept as briefing.mp3 in [dir]; the WAV form is removed
     *  so only one briefing remains. */
    private suspend fun renderCloud(context: Context, text: String, dir: File): File {
        val bytes = elevenLabsTts(ai).synthesize(text)
        val file = File(dir, "briefing.mp3")
        file.writeBytes(bytes)
        File(dir, "briefing.wav").delete()
        return file
    }

    // ── Device engine ──

    /**
     * Returns the device engine. The running one is reused when it was started for the configured
     * engine and started successfully; otherwise the configured engine, the system default and
     * then any installed engine are tried in that order.
     */
    private suspend fun deviceTts(): TextToSpeech {
        val wantedPkg = settings().deviceTtsEngine
        tts?.let { engine ->
            if (ttsEnginePackage == wantedPkg && ttsReady?.await() == true) return engine
            engine.shutdown()
            tts = null
        }
        val installed = installedEngines().map { it.first }
        // For example, with the setting "a" and installed ["b", "a"], the list becomes ["a", "",
        // "b"]. A configured package that is not installed is dropped, and "" (the system default)
        // is always kept.
        val attempts = buildList {
            add(wantedPkg)
            add("")
            addAll(installed)
        }.distinct().filter { it.isEmpty() || it in installed }
        for (pkg in attempts) {
            val started = startEngine(pkg)
            if (started != null) {
                // The configured setting is recorded even when a fallback engine started. The next
                // call therefore reuses that fallback instead of retrying the configured one.
                ttsEnginePackage = wantedPkg
                return started
            }
        }
        throw AiException(
            if (installed.isEmpty()) "No text-to-speech engine is installed. Install one (for example NekoSpeak or RHVoice), or choose ElevenLabs in Settings."
            else "The phone's text-to-speech engine didn't start. Pick another engine in Settings, or choose ElevenLabs.",
        )
    }

    /**
     * Instantiate [pkg] (`""` = the system default) bound to the main looper, install the utterance
     * listener, and wait for startup. Null when initialisation fails or nothing answers within 20s.
     */
    private suspend fun startEngine(pkg: String): TextToSpeech? {
        val ready = CompletableDeferred<Boolean>()
        // This is assigned before construction, so deviceTts's reuse check waits on the startup of
        // this engine.
        ttsReady = ready
        val engine = withContext(Dispatchers.Main) {
            // Initialising against a specific package makes TextToSpeech bind that package directly.
            if (pkg.isEmpty()) TextToSpeech(context) { status -> ready.complete(status == TextToSpeech.SUCCESS) }
            else TextToSpeech(context, { status -> ready.complete(status == TextToSpeech.SUCCESS) }, pkg)
        }
        // The listener is attached to every engine started here, so pending deferreds are resolved
        // whichever engine ends up in use.
        engine.setOnUtteranceProgressListener(SpeechUtteranceListener(this))
        val started = withTimeoutOrNull(20_000) { ready.await() }
        // A timeout yields null rather than false. Both cases shut the half-started engine down so
        // the next candidate can be tried.
        if (started != true) {
            engine.shutdown()
            return null
        }
        // tts is set only after a successful start, so a failed attempt leaves it null.
        tts = engine
        return engine
    }

    /**
     * Speech packages registered for the TTS service, each with its display label, deduplicated
     * by package.
     */
    fun installedEngines(): List<Pair<String, String>> {
        val pm = context.packageManager
        val services = pm.queryIntentServices(Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0)
        return services.mapNotNull { info ->
            val si = info.serviceInfo ?: return@mapNotNull null
            // A blank or missing label falls back to the package name. The list is then
            // deduplicated by package and sorted case-insensitively by label.
            val label = si.loadLabel(pm)?.toString()?.takeIf { it.isNotBlank() } ?: si.packageName
            si.packageName to label
        }.distinctBy { it.first }.sortedBy { it.second.lowercase() }
    }

    /** Resolves each pending utterance: true once it has finished, false when it failed or was stopped. */
    private class SpeechUtteranceListener(private val output: SpeechOutput) : UtteranceProgressListener() {
        // This overload is abstract in UtteranceProgressListener, so it must be overridden
        // even though it is deprecated.
        @Deprecated("Superseded by the UtteranceProgressListener.onError(id, code) overload")
        override fun onError(utteranceId: String?) {
            val id = utteranceId ?: return
            output.pending.remove(id)?.complete(false)
        }

        override fun onError(utteranceId: String?, errorCode: Int) {
            val id = utteranceId ?: return
            output.pending.remove(id)?.complete(false)
        }

        override fun onDone(utteranceId: String?) {
            val id = utteranceId ?: return
            output.pending.remove(id)?.complete(true)
        }

        override fun onStart(utteranceId: String?) {}

        override fun onStop(utteranceId: String?, interrupted: Boolean) {
            val id = utteranceId ?: return
            output.pending.remove(id)?.complete(false)
        }
    }

    // ── Playback ──

    /** Plays [file] under [key] and suspends until it ends, fails or is stopped. */
    suspend fun playFile(key: String, file: File) {
        // Anything else still playing under another key is stopped before this one takes over.
        if (_speaking.value != key) stop()
        _speaking.value = key
        val completed = CompletableDeferred<Unit>()
        // Storing the deferred lets stop() complete it and end the wait below early.
        playback = completed
        var mine: MediaPlayer? = null
        try {
            withContext(Dispatchers.Main) {
                playAudio(context, file, completed)
                mine = player
            }
            completed.await()
        } finally {
            // The player is released whether playback finished, was stopped, or the coroutine was
            // cancelled.
            mine?.release()
            if (player === mine) player = null
            if (_speaking.value == key) _speaking.value = null
        }
    }

    /** Starts [file] on a new [player]; [done] completes when it ends or fails. */
    private fun playAudio(context: Context, file: File, done: CompletableDeferred<Unit>) {
        val started = MediaPlayer.create(context, Uri.fromFile(file))
            ?: throw AiException("Could not play ${file.name}.")
        started.setOnCompletionListener { done.complete(Unit) }
        // Returning true marks the error as handled, so the completion listener is not
        // also called. Either path completes `done`, so await() does not hang.
        started.setOnErrorListener { _, _, _ -> done.complete(Unit); true }
        player = started
        started.start()
    }

    /** The speaking side of a live text stream, started in [scope] for generation [gen]. */
    inner class LiveSpeech(
        scope: CoroutineScope,
        val gen: Int,
    ) {
        val sentences = SentenceStream()
        val queue = Channel<String>(Channel.UNLIMITED)
        val job = scope.launch { speakQueue() }

        /** Feeds the streaming reply's text so far (as [onDelta] does); whole sentences are queued to speak. */
        fun feedToken(accumulated: String) {
            synchronized(sentences) { for (s in sentences.feed(accumulated)) queue.trySend(s) }
        }

        private suspend fun speakQueue() {
            try {
                when (settings().ttsEngine) {
                    TtsEngine.DEVICE -> speakDevice()
                    TtsEngine.ELEVENLABS -> speakAudio()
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
                for (inner in MarkdownSpeech.split(outer, (TextToSpeech.getMaxSpeechInputLength() - 100).coerceIn(500, 3900))) {
                    // The counter keeps ids unique within one stream, so each id maps to exactly
                    // one gate.
                    val id = "voice#live${chunk++}"
                    val gate = CompletableDeferred<Boolean>().also { pending[id] = it }
                    val result = withContext(Dispatchers.Main) { tts.speak(inner, TextToSpeech.QUEUE_ADD, null, id) }
                    if (result != TextToSpeech.SUCCESS) pending.remove(id)?.complete(false)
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
                val file = withContext(Dispatchers.IO) {
                    // Fixed name: each sentence overwrites the previous one's audio, which has
                    // finished playing by then.
                    File(context.cacheDir, "speech-live.mp3").apply { writeBytes(elevenLabsTts(ai).synthesize(outer)) }
                }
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
                val text = MarkdownSpeech.fromMarkdown(listOf(sentences.held, tail.trim()).filter { it.isNotEmpty() }.joinToString(" ")).trim()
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

/** Queues one [chunk] of a reading: the first ([index] 0) replaces anything still queued, the rest
 *  follow it. Returns the engine's SUCCESS or ERROR. */
fun TextToSpeech.speakChunk(chunk: String, index: Int, utteranceId: String): Int =
    speak(chunk, if (index == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, utteranceId)

/**
 * Joins the WAV [parts] of a briefing, in order, into [dir]/briefing.wav, then deletes the parts
 * and any cloud briefing.mp3 so only one briefing remains.
 */
internal fun combineParts(dir: File, context: Context, parts: List<File>): File {
    val out = File(dir, "briefing.wav")
    val pcm = ByteArrayOutputStream()
    var numChannels: Short = 1
    var sampleRate = 0
    for (part in parts) {
        RandomAccessFile(part, "r").use { raf ->
            raf.seek(12) // skip "RIFF" size "WAVE"
            val header = ByteArray(8)
            // The loop stops once fewer than 8 bytes remain, so a truncated trailing chunk
            // header is never read.
            while (raf.filePointer + 8 <= raf.length()) {
                raf.readFully(header)
                val id = String(header, 0, 4, Charsets.US_ASCII)
                var size = ByteBuffer.wrap(header, 4, 4)
                    .order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
                // A streaming writer may leave the size unset; the chunk then runs to the end of the file.
                if (size == 0xFFFFFFFFL || size == 0L) {
                    size = raf.length() - raf.filePointer
                }
                if (id == "fmt ") {
                    val fmt = ByteArray(size.toInt())
                    raf.readFully(fmt)
                    val f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN)
                    // In a fmt chunk the channel count sits at offset 2 and the sample rate at
                    // offset 4. The last part read sets both for the whole output, so the
                    // parts must share one format.
                    numChannels = f.getShort(2)
                    sampleRate = f.getInt(4)
                } else if (id == "data") {
                    // The length is clamped to the bytes left, so a size that overstates the
                    // file cannot make readFully hit the end. Only the first data chunk is
                    // used, and anything after it is ignored.
                    val chunk = ByteArray(minOf(size, raf.length() - raf.filePointer).toInt())
                    raf.readFully(chunk)
                    pcm.write(chunk)
                    break
                } else {
                    // Chunk bodies are padded to an even length, so the pad byte is skipped
                    // too. For example, a chunk of size 5 advances 6 bytes past its header.
                    raf.seek(raf.filePointer + size + (size and 1L))
                }
            }
        }
    }
    // The rate stays 0 when no part had a fmt chunk, including when every part failed and the
    // list is empty.
    if (sampleRate == 0) throw AiException("The phone's voice produced no audio.")
    val data = pcm.toByteArray()
    Wav.write(out, data, data.size, sampleRate, numChannels.toInt())
    parts.forEach { it.delete() }
    File(dir, "briefing.mp3").delete()
    return out
}
