package com.syvilin.app.speech

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.speech.tts.TextToSpeech
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.TtsEngine
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Request

/**
 * Reads text aloud — both a single outgoing message and a full collected briefing.
 *
 * Routes by [com.syvilin.core.ai.AppSettings.ttsEngine]:
 *  - DEVICE: Android's own text-to-speech.
 *  - ELEVENLABS: a neural voice fetched from the API and played in-app.
 */
class SpeechOutput(
    private val context: Context,
    private val ai: Request.Builder,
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

    /** Key of what is being spoken — null when idle. */
    private val _speaking = MutableStateFlow<String?>(null)
    val speaking: StateFlow<String?> = _speaking.asStateFlow()

    /** Per-utterance completion deferreds for the device engine's queue. */
    private val pending = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()
    @Volatile private var generation = 0
    private var player: MediaPlayer? = null
    private var playback: CompletableDeferred<Unit>? = null

    /** Read [text] aloud (speak-to-listen), under the given [key]. */
    suspend fun speak(key: String, text: String) {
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
            withContext(Dispatchers.Main) {
                engine.speakChunk(chunk = chunk, index = index, utteranceId = utteranceId)
            }
            // The chunks are all queued first and awaited afterwards, so the engine plays them
            // back to back without waiting between submissions.
            completions += completion
        }

        // Wait for the chunks in order; a chunk completed false (stopped) ends the wait.
        for (completion in completions) if (!completion.await()) break
    }

    /**
     * Render a full briefing to audio in [dir]. On the device engine the text is synthesized
     * chunk by chunk into separate files, which are then combined.
     */
    suspend fun renderToFile(text: String, dir: File): List<File> {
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

    /** Stop any speech / playback immediately. */
    fun stop() {
        generation += 1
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

    private suspend fun playFile(key: String, file: File) {
        // Anything else still playing under another key is stopped before this one takes over.
        if (_speaking.value != key) stop()
        _speaking.value = key
        val completed = CompletableDeferred<Unit>()
        // Storing the deferred lets stop() complete it and end the wait below early.
        playback = completed
        try {
            withContext(Dispatchers.Main) {
                playAudio(context, file, completed)
            }
            completed.await()
        } finally {
            // The player is released whether playback finished, was stopped, or the coroutine was
            // cancelled.
            player?.release()
            player = null
            if (_speaking.value == key) _speaking.value = null
        }
    }
}
