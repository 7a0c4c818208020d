package com.syvilin.app.speech

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.syvilin.core.ai.AiException
import com.syvilin.core.audio.Wav
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads text aloud and renders the spoken briefing to an audio file.
 *
 * Speech comes from ElevenLabs when it is set up. Otherwise the phone's own
 * text-to-speech speaks the text, and the briefing is written as a WAV.
 */
class SpeechOutput(private val context: Context, private val ai: AppPrefs) {

    /** Utterances still being spoken or rendered, keyed by utterance id. */
    private val pending = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    /**
     * Read [text] aloud. With ElevenLabs the audio is written to the app cache and
     * returned for playback; otherwise the phone speaks it through [enginePackage]
     * (the default engine when empty) and null is returned.
     */
    suspend fun speak(text: String, enginePackage: String): File? {
        val spoken = text.takeIf { it.isNotBlank() } ?: return null
        if (!ai.usesElevenLabs()) {
            speakOnDevice(spoken, enginePackage)
            return null
        }
        val audio = withContext(Dispatchers.IO) {
            val bytes = elevenLabsTts(ai).synthesize(spoken)
            val file = File(context.cacheDir, "speech.mp3")
            file.writeBytes(bytes)
            file
        }
        return audio
    }

    /**
     * Render the briefing [text] into [dir]: spoken by ElevenLabs and kept as
     * briefing.mp3, otherwise spoken by the phone and kept as briefing.wav.
     * The other format's file is removed so only one briefing remains.
     */
    suspend fun renderToFile(text: String, dir: File): File? {
        val spoken = text.takeIf { it.isNotBlank() } ?: return null
        if (ai.usesElevenLabs()) {
            return withContext(Dispatchers.IO) {
                val bytes = elevenLabsTts(ai).synthesize(spoken)
                val file = File(dir, "briefing.mp3")
                file.writeBytes(bytes)
                File(dir, "briefing.wav").delete()
                file
            }
        }
        val engine = startEngine("") ?: return null
        // The engine rejects input longer than its maximum, so the text is split at that length,
        // possibly mid-word.
        val files = spoken.chunked(TextToSpeech.getMaxSpeechInputLength()).mapIndexedNotNull { i, part ->
            val file = File(dir, "briefing-part$i.wav")
            val id = "briefing-$i"
            val done = CompletableDeferred<Boolean>()
            // The deferred is registered before synthesis starts, so an onDone that fires quickly
            // still finds it.
            pending[id] = done
            val result = withContext(Dispatchers.Main) {
                engine.synthesizeToFile(part, Bundle(), file, id)
            }
            // A rejected request gets no progress callback, so it is completed here; otherwise the
            // await below would never return.
            if (result != TextToSpeech.SUCCESS) pending.remove(id)?.complete(false)
            // Parts are rendered one at a time. A failed part is dropped, so its text is missing
            // from the briefing rather than failing the whole render.
            val ok = withContext(Dispatchers.Default) { done.await() }
            file.takeIf { ok }
        }
        engine.shutdown()
        return withContext(Dispatchers.IO) {
            val out = File(dir, "briefing.wav")
            mergeWavParts(files, out)
            files.forEach { it.delete() }
            File(dir, "briefing.mp3").delete()
            out
        }
    }

    /**
     * Speak [spoken] part by part on the phone's engine: the first part flushes
     * the queue, the rest are queued after it. True once every part has played.
     */
    private suspend fun speakOnDevice(spoken: String, enginePackage: String): Boolean {
        val engine = startEngine(enginePackage) ?: return false
        val waits = spoken.chunked(TextToSpeech.getMaxSpeechInputLength()).mapIndexed { i, part ->
            val id = "speak-$i"
            val done = CompletableDeferred<Boolean>()
            pending[id] = done
            val result = withContext(Dispatchers.Main) {
                engine.speak(part, if (i == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD, null, id)
            }
            if (result != TextToSpeech.SUCCESS) pending.remove(id)?.complete(false)
            done
        }
        // all() stops at the first false. The shutdown that follows then cuts off any parts still
        // queued.
        val ok = waits.all { it.await() }
        engine.shutdown()
        return ok
    }

    /**
     * Start the text-to-speech engine [pkg], or the default engine when [pkg] is
     * empty, and wait until it has initialised. Null when it fails to start.
     */
    private suspend fun startEngine(pkg: String): TextToSpeech? {
        // This is created before the engine so the init callback always has something to complete.
        val ready = CompletableDeferred<Boolean>()
        val engine = withContext(Dispatchers.Main) {
            val listener = TextToSpeech.OnInitListener { status ->
                ready.complete(status == TextToSpeech.SUCCESS)
            }
            if (pkg.isEmpty()) TextToSpeech(context, listener) else TextToSpeech(context, listener, pkg)
        }
        // Resolves each pending utterance: true once it has finished, false when it failed or was stopped.
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            // This overload is abstract in UtteranceProgressListener, so it must be overridden
            // even though it is deprecated.
            @Deprecated("Superseded by the UtteranceProgressListener.onError(id, code) overload")
            override fun onError(utteranceId: String?) {
                val id = utteranceId ?: return
                pending.remove(id)?.complete(false)
            }

            override fun onError(utteranceId: String?, errorCode: Int) {
                val id = utteranceId ?: return
                pending.remove(id)?.complete(false)
            }

            override fun onDone(utteranceId: String?) {
                val id = utteranceId ?: return
                pending.remove(id)?.complete(true)
            }

            override fun onStart(utteranceId: String?) {}

            override fun onStop(utteranceId: String?, interrupted: Boolean) {
                val id = utteranceId ?: return
                pending.remove(id)?.complete(false)
            }
        })
        val ok = withContext(Dispatchers.Default) { ready.await() }
        if (!ok) {
            // A failed engine is still shut down to release its service connection.
            engine.shutdown()
            return null
        }
        return engine
    }

    /** Join the sample data of the WAV [parts], in order, into one WAV file [out]. */
    private fun mergeWavParts(parts: List<File>, out: File) {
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
        Wav.write(out, data, data.size, sampleRate, numChannels)
    }
}
