/*
 * Routes headset play/pause and hook buttons to one callback while recording. An active
 * MediaSession reports a playing state with play and pause actions, and construction plays a short
 * silent clip so the system sends media buttons to this session. Key events, onPlay and onPause
 * all lead to press, which drops presses within 700 ms of the last accepted one, vibrates briefly,
 * then calls onPress.
 */
package com.syvilin.app.recording

import android.content.Intent
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.view.KeyEvent
import com.syvilin.app.diagnostics.AppLog

/**
 * Turns a headset button press while recording into a callback, through an active
 * [MediaSession] that receives the media key events.
 */
class HeadsetButtons(
    private val context: RecordingService,
    private val onPress: () -> Unit,
) {
    val session = MediaSession(context, "SyviLin recording").also { s ->
        s.setCallback(object : MediaSession.Callback() {
            override fun onMediaButtonEvent(intent: Intent): Boolean {
                // API 33 and later use the typed getParcelableExtra; older versions use the
                // deprecated form, and an intent without a key event is left unhandled.
                val event = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(
                        Intent.EXTRA_KEY_EVENT,
                        KeyEvent::class.java,
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<KeyEvent?>(Intent.EXTRA_KEY_EVENT)
                } ?: return false
                // Other keys return false so they stay unhandled by this session.
                if (event.keyCode !in KEYS) return false
                // Only the first down event counts, so holding the button fires once, not on each
                // auto-repeat or the release.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    press()
                }
                // Every phase of a handled button is consumed, not only the first press.
                return true
            }

            override fun onPause() = press()

            override fun onPlay() = press()
        })
        // The state is set once here and never changed, so every later press still arrives through
        // onPlay, onPause or a key event.
        s.setPlaybackState(
            PlaybackState.Builder()
                .setActions(
                    PlaybackState.ACTION_PLAY_PAUSE or PlaybackState.ACTION_PLAY or
                        PlaybackState.ACTION_PAUSE,
                )
                .setState(PlaybackState.STATE_PLAYING, 0L, 1.0f)
                .build(),
        )
        s.isActive = true
    }

    init {
        claimButtons()
    }

    fun claimButtons() {
        // Plays half a second of silence so that media buttons are routed to this session.
        try {
            val clip = android.media.AudioTrack.Builder()
                .setAudioAttributes(
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                )
                .setAudioFormat(
                    android.media.AudioFormat.Builder()
                        .setEncoding(android.media.AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(8_000)
                        .setChannelMask(android.media.AudioFormat.CHANNEL_OUT_MONO)
                        .build(),
                )
                .setTransferMode(android.media.AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(8_000)
                .build()
            // 4,000 zero samples at 8,000 Hz mono is 0.5 s and fills the 8,000-byte static buffer
            // exactly; static mode needs the data written before play.
            clip.write(ShortArray(4_000), 0, 4_000)
            clip.play()
            // Released 1.5 s later, well after the 0.5 s clip ends; a failing release is ignored.
            android.os.Handler(android.os.Looper.getMainLooper())
                .postDelayed({ runCatching { clip.release() } }, 1_500)
        } catch (e: Exception) {
            // Failure is only logged; the session stays active.
            AppLog.w("Couldn't claim the headphone buttons: ${e.message}")
        }
    }

    private var lastPress = 0L

    private fun press() {
        // Presses closer together than 700 ms are ignored.
        val now = android.os.SystemClock.elapsedRealtime()
        // With lastPress at 10,000, a press at 10,500 is dropped and one at 10,800 is accepted.
        if (now - lastPress < 700) return
        lastPress = now
        runCatching {
            // Any exception from the vibrator is swallowed so onPress still runs.
            context.getSystemService(android.os.Vibrator::class.java)?.vibrate(
                android.os.VibrationEffect.createOneShot(60, android.os.VibrationEffect.DEFAULT_AMPLITUDE),
            )
        }
        onPress()
    }

    companion object {
        /** The play/pause and hook buttons a headset reports. */
        private val KEYS = setOf(
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE,
        )
    }
}
