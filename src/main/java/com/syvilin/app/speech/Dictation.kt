package com.syvilin.app.speech

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/**
 * Note dictation: records the microphone to an AAC/M4A file in the cache from [start] until
 * [stop], for transcription afterwards. One recording at a time.
 */
class Dictation(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    /** Starts recording; throws when the microphone cannot be opened. */
    fun start() {
        stop()?.delete()
        val out = File(context.cacheDir, "dictation_${System.currentTimeMillis()}.m4a")
        val mr = try {
            startSpeechRecorder(context, out)
        } catch (e: Exception) {
            out.delete()
            throw e
        }
        recorder = mr
        file = out
    }

    /** Stops recording and returns the file, or null when nothing was recorded. */
    fun stop(): File? {
        val mr = recorder ?: return null
        val out = file
        recorder = null
        file = null
        // stop() throws when almost no audio was captured; the file is then unusable.
        val ok = runCatching { mr.stop() }.isSuccess
        mr.release()
        if (ok && out != null && out.length() > 0) return out
        out?.delete()
        return null
    }
}
