package com.syvilin.app.speech

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Bounded mic recording: one utterance, ended by trailing silence or a hard cap.
 * Records AAC/M4A via [MediaRecorder] and runs its own amplitude VAD in a
 * suspending loop (cancellable with the coroutine). Not thread-safe — one recording at a time.
 */
class VoiceRecorder(private val context: Context) {

    private var recorder: MediaRecorder? = null
    private val _level = MutableStateFlow(0f)
    /** Normalised 0f..1f input level (MediaRecorder amplitude / ~12000, clamped). */
    val level: StateFlow<Float> = _level.asStateFlow()

    /**
     * Record until [silenceAfterMs] of silence *after* speech begins, or [maxMs] total.
     * If no speech begins within [noSpeechMs] after starting, the take ends as well
     * instead of waiting until [maxMs].
     *
     * @return the recorded m4a file, or null if no speech was detected (nothing worth sending).
     */
    suspend fun recordUtterance(silenceAfterMs: Long, maxMs: Long, noSpeechMs: Long): File? {
        val out = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        stopRecorder()

        val mr = startSpeechRecorder(context, out)
        // The recorder is stored only once start() succeeds, so stopRecorder never stops an
        // unstarted instance.
        recorder = mr

        val silenceThreshold = 1200
        var speaking = false
        var silentAccumMs = 0L
        var elapsed = 0L
        val pollMs = 100L
        var calibMax = 0
        try {
            while (elapsed < maxMs) {
                delay(pollMs)
                elapsed += pollMs
                val amp = mr.maxAmplitude
                _level.value = (amp / 12000f).coerceIn(0f, 1f)
                // The first four polls (400 ms) only set the baseline, so speech in that window
                // neither starts nor ends the take.
                if (elapsed <= 400) {
                    calibMax = max(calibMax, amp) // adaptive baseline over the first 400 ms
                    continue
                }
                // The threshold is the larger of 1200 and 2.5× the calibration peak. For example,
                // a 800 calibration peak gives 2000, so steady background noise never counts as
                // speech.
                val threshold = max(silenceThreshold.toFloat(), calibMax * 2.5f)
                if (amp > threshold) {
                    speaking = true
                    silentAccumMs = 0
                } else if (speaking) {
                    silentAccumMs += pollMs
                    // Silence is counted in 100 ms steps. For example, a silenceAfterMs of 1000
                    // ends the take after ten quiet polls in a row.
                    if (silentAccumMs >= silenceAfterMs) break
                } else if (elapsed >= noSpeechMs) {
                    break // nothing heard at all — don't hang until maxMs
                }
            }
        } finally {
            // This also runs on coroutine cancellation, so the mic is always released.
            stopRecorder()
        }
        return if (speaking && out.length() > 0) out else { out.delete(); null }
    }

    fun stopRecorder() {
        val r = recorder ?: return
        recorder = null
        // stop() can throw when little or no audio was captured, so release() must still run after
        // it.
        runCatching { r.stop() }
        r.release()
        _level.value = 0f
    }
}

/** A MediaRecorder already recording speech to [out] (16 kHz mono AAC); released again when it cannot start. */
internal fun startSpeechRecorder(context: Context, out: File): MediaRecorder {
        val mr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context)
                 else @Suppress("DEPRECATION") MediaRecorder()
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mr.setAudioChannels(1)
            mr.setAudioSamplingRate(16000)
            mr.setAudioEncodingBitRate(32000)
            mr.setOutputFile(out.absolutePath)
            mr.prepare()
            mr.start()
        } catch (e: Exception) {
            mr.release()
            throw e
        }
        return mr
}
