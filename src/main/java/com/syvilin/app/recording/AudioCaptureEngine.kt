package com.syvilin.app.recording

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioRecordingConfiguration
import android.media.MediaRecorder
import android.media.audiofx.AudioEffect
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.os.Build
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.ai.Microphone
import com.syvilin.core.audio.Wav
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.Interruption
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Captures microphone audio at 16 kHz mono 16-bit PCM into a WAV file, and emits
 * rolling WAV chunks while recording continues.
 */
class AudioCaptureEngine(
    context: Context,
    private val outputFile: File,
    private val chunkDir: File,
    private val chunkMillis: Long,
    private val listener: Listener,
    private val cleanup: Boolean,
    private val microphone: Microphone,
) {
    /**
     * Called on the capture thread, not the main thread, including once for the final partial
     * chunk after stop.
     */
    interface Listener {
        /** A finished audio chunk, emitted while recording is running. */
        fun onChunkReady(chunk: AudioChunk)

        /** Audio lost while paused or silenced by the system, reported when capture goes on. */
        fun onGap(gap: Interruption)

        /** The capture thread failed; nothing more will be captured. */
        fun onError(error: Throwable)
    }

    val audioManager = context.getSystemService(AudioManager::class.java)

    @Volatile
    var running = false
    var thread: Thread? = null
    var record: AudioRecord? = null
    val effects = mutableListOf<AudioEffect>()

    /** Which microphone is in use, for the user; null under Auto. */
    var micNote: String? = null
    var bluetoothRouted = false

    @Volatile
    var paused = false

    /** Time captured so far, in milliseconds. */
    @Volatile var capturedMs = 0L
    private set

    /** Loudness of the latest read, 0 to 1, for the level meter. */
    @Volatile var level = 0f
    private set

    var recordingCallback: AudioManager.AudioRecordingCallback? = null

    /** Whether the system is currently silencing this recording's audio session. */
    @Volatile
    var clientSilenced = false
        private set

    fun isRunning() = running

    /** Whether capture was routed to a Bluetooth microphone. */
    fun isBluetoothRouted() = bluetoothRouted

    /** Hands the Bluetooth microphone route back, if this recorder took it. */
    fun releaseBluetooth() {
        // The flag is cleared first, so repeat calls do nothing, even when the release below
        // fails.
        if (!bluetoothRouted) return
        bluetoothRouted = false
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                audioManager?.clearCommunicationDevice()
            } else {
                @Suppress("DEPRECATION")
                audioManager?.stopBluetoothSco()
                @Suppress("DEPRECATION")
                audioManager?.isBluetoothScoOn = false
            }
            AppLog.i("AudioCapture", "Released the headphone microphone")
        }.onFailure { AppLog.w("AudioCapture", "Couldn't release the headphone microphone", it) }
    }

    @SuppressLint("MissingPermission")
    @Throws(IOException::class)
    fun start() {
        val sampleRate = SAMPLE_RATE
        val minBuffer = AudioRecord.getMinBufferSize(
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
        )
        // getMinBufferSize reports errors as negative values, so zero or less means this format
        // can't be recorded here.
        if (minBuffer <= 0) throw IOException("The microphone is not available")

        // Device types that match the chosen microphone; Auto leaves the choice to the system.
        val target = when (microphone) {
            Microphone.AUTO -> null
            Microphone.PHONE -> setOf(AudioDeviceInfo.TYPE_BUILTIN_MIC)
            Microphone.WIRED -> setOf(AudioDeviceInfo.TYPE_WIRED_HEADSET)
            Microphone.USB -> setOf(
                AudioDeviceInfo.TYPE_USB_HEADSET,
                AudioDeviceInfo.TYPE_USB_DEVICE,
                AudioDeviceInfo.TYPE_USB_ACCESSORY,
            )
            Microphone.BLUETOOTH -> bluetoothTypes()
        }
        val chosen = target?.let { wanted ->
            audioManager?.getDevices(AudioManager.GET_DEVICES_INPUTS)?.firstOrNull { it.type in wanted }
        }

        val bluetooth = bluetoothTypes()
        // Only a device actually found can trigger Bluetooth routing; if none matches, capture
        // uses the system default through MIC.
        val viaBluetooth = chosen != null && chosen.type in bluetooth

        val source = if (viaBluetooth) MediaRecorder.AudioSource.VOICE_COMMUNICATION
        else MediaRecorder.AudioSource.MIC
        // Example: a minBuffer of 1,280 gives 5,120, below the floor, so 16,000 bytes are used.
        val recorder = AudioRecord(
            source,
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            (minBuffer * 4).coerceAtLeast(sampleRate), // at least ~0.5s of 16-bit mono
        )
        // Released before throwing so a half-opened recorder doesn't keep holding the microphone.
        if (recorder.state != AudioRecord.STATE_INITIALIZED) {
            recorder.release()
            throw IOException("Could not open the microphone. Is another app using it?")
        }

        // A Bluetooth microphone has to be made the communication device before it can be read.
        if (chosen != null) {
            if (viaBluetooth) {
                // bluetoothRouted becomes true only when routing reports success, so
                // releaseBluetooth undoes only a route this recorder set. Before API 31 it counts
                // as success once the calls don't throw. With no AudioManager it stays false.
                audioManager?.let { manager ->
                    bluetoothRouted = runCatching {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            manager.setCommunicationDevice(chosen)
                        } else {
                            @Suppress("DEPRECATION")
                            manager.startBluetoothSco()
                            @Suppress("DEPRECATION")
                            manager.isBluetoothScoOn = true
                            true
                        }
                    }.onFailure { AppLog.w("AudioCapture", "Couldn't route the microphone to Bluetooth", it) }
                        .getOrDefault(false)
                }
            }
            // The preferred device is set even when Bluetooth routing failed.
            recorder.setPreferredDevice(chosen)
        }

        micNote = when (microphone) {
            Microphone.AUTO -> null
            else -> if (chosen == null) "${microphone.label} not connected; using the phone's microphone"
            else "Microphone: ${chosen.productName?.toString()?.ifBlank { null } ?: microphone.label}"
        }

        // Speech clean-up. Each effect may be missing on this device, so a failure simply
        // leaves that one off.
        if (cleanup) {
            if (NoiseSuppressor.isAvailable()) {
                runCatching {
                    // create can return null; only effects that were created and enabled are kept.
                    NoiseSuppressor.create(recorder.audioSessionId)?.apply { setEnabled(true) }?.let { effects += it }
                }
            }
            if (AutomaticGainControl.isAvailable()) {
                runCatching {
                    AutomaticGainControl.create(recorder.audioSessionId)?.apply { setEnabled(true) }?.let { effects += it }
                }
            }
            val applied = effects.joinToString { it.descriptor.name }
            AppLog.i(
                "AudioCapture",
                "Audio clean-up: " + applied.ifEmpty { "not available on this phone" },
            )
        }

        // Read once so the callback compares against this recorder's session without touching the
        // recorder.
        val sessionId = recorder.audioSessionId
        // Watches whether the system silences this recording's session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val callback = object : android.media.AudioManager.AudioRecordingCallback() {
                override fun onRecordingConfigChanged(configs: List<android.media.AudioRecordingConfiguration>) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        clientSilenced = false
                        return
                    }
                    // Silenced if any configuration of this session says so; when the session
                    // isn't listed at all, the flag goes back to false.
                    for (config in configs) {
                        if (config.clientAudioSessionId != sessionId) continue
                        if (config.isClientSilenced) {
                            clientSilenced = true
                            return
                        }
                    }
                    clientSilenced = false
                }
            }
            val registered = runCatching {
                audioManager?.registerAudioRecordingCallback(
                    callback,
                    android.os.Handler(android.os.Looper.getMainLooper()),
                )
            }
            // Kept only when registration didn't throw, so the capture thread never unregisters a
            // callback that was not registered.
            if (registered.isSuccess) recordingCallback = callback
        }

        try {
            recorder.startRecording()
        } catch (e: Exception) {
            recorder.release()
            throw IOException("Could not start recording: ${e.message}", e)
        }
        // The directory must exist before the capture thread writes its first chunk.
        chunkDir.mkdirs()
        record = recorder
        // Set before the thread starts; otherwise the loop could read false and end at once.
        running = true
        thread = Thread({ runCatching { captureLoop(recorder) }.onFailure(listener::onError) }, "syvilin-audio").also { it.start() }
    }

    private fun captureLoop(recorder: AudioRecord) {
        // Bytes per chunk at 2 bytes per sample: 30,000 ms gives 30000 * 16000 * 2 / 1000 =
        // 960,000. A chunkMillis of zero or less makes every successful read emit its own chunk.
        val chunkBytes = chunkMillis * SAMPLE_RATE * 2 / 1000
        val buffer = ByteArray(4096)
        // The whole recording stays in memory until the loop ends: 32,000 bytes a second, about
        // 115 MB an hour.
        val full = ByteArrayOutputStream()
        val chunk = ByteArrayOutputStream()
        var chunkIndex = 0
        // Byte offsets of the current chunk's start and of everything written so far.
        var chunkStart = 0L
        var written = 0L
        // Wall-clock start and reason of the current pause or silencing; 0 when capturing.
        var gapStart = 0L
        var gapReason = ""

        fun emitChunk() {
            val s = Wav.durationMs(chunkStart)
            val e = Wav.durationMs(written)
            // Names look like chunk_00003_<start>_<end>.wav; the five-digit index keeps names
            // sorted up to 99,999 chunks.
            val f = File(chunkDir, "chunk_%05d_%d_%d.wav".format(Locale.ROOT, chunkIndex, s, e))
            Wav.write(f, chunk.toByteArray(), chunk.size(), SAMPLE_RATE, 1)
            val audio = AudioChunk(chunkIndex, f.absolutePath, s, e)
            listener.onChunkReady(audio)
            chunkIndex++
            chunk.reset()
            // The next chunk starts exactly where this one ended, so chunks tile the recording
            // with no gap or overlap.
            chunkStart = written
        }

        while (running) {
            val read = recorder.read(buffer, 0, buffer.size)
            when {
                // Errors and empty reads return at once; wait instead of spinning.
                read <= 0 -> Thread.sleep(200)
                // Paused or silenced: reads go on so the microphone stays open, but the audio is
                // dropped and the lost time is reported once capture resumes.
                paused || clientSilenced -> if (gapStart == 0L) {
                    gapStart = System.currentTimeMillis()
                    gapReason = if (paused) "Paused" else "Silenced by another app"
                    level = 0f
                }
                else -> {
                    if (gapStart != 0L) {
                        listener.onGap(Interruption(capturedMs, System.currentTimeMillis() - gapStart, gapReason))
                        gapStart = 0L
                    }
                    var peak = 0
                    for (i in 0 until read - 1 step 2) {
                        peak = maxOf(peak, Math.abs((buffer[i].toInt() and 0xFF) or (buffer[i + 1].toInt() shl 8)))
                    }
                    level = peak / 32768f
                    full.write(buffer, 0, read)
                    chunk.write(buffer, 0, read)
                    written += read
                    // Updated after every read, so it advances in steps of at most 4,096 bytes,
                    // which is 128 ms.
                    capturedMs = Wav.durationMs(written)
                    // Chunks end on read boundaries, so one can run past chunkBytes by up to one
                    // read of 4,096 bytes.
                    if (written - chunkStart >= chunkBytes) emitChunk()
                }
            }
        }
        // Emit whatever remains of the last chunk.
        if (chunk.size() > 0) emitChunk()
        // The recorder is stopped and released here, after the last read, rather than in stop().
        recorder.stop()
        recorder.release()
        Wav.write(outputFile, full.toByteArray(), full.size(), SAMPLE_RATE, 1)
        AppLog.i("AudioCapture", "Stopped; captured ${Wav.durationMs(full.size().toLong())} ms")
        recordingCallback?.let { callback ->
            recordingCallback = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching {
                    audioManager?.unregisterAudioRecordingCallback(callback)
                }
            }
        }
    }

    /**
     * Stops capture. The WAV file is finalized on the capture thread, which is left
     * to complete in the background.
     */
    fun stop() {
        // Doesn't wait: the loop notices only after its current read returns, and the output file
        // is written later on the capture thread.
        running = false
        thread = null
        releaseBluetooth()
    }

    companion object {
        private const val SAMPLE_RATE = 16_000

        /** Input device types that are Bluetooth microphones. */
        private fun bluetoothTypes(): Set<Int> = buildSet {
            add(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)
            // TYPE_BLE_HEADSET exists only from API 31.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) add(AudioDeviceInfo.TYPE_BLE_HEADSET)
        }
    }
}
