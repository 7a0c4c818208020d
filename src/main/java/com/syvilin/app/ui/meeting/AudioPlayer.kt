/*
 * Wraps one MediaPlayer for a single audio file and publishes the playing flag, position and
 * duration as StateFlows. load prepares the file synchronously and first discards any earlier
 * player via release. seekTo moves the position and, when paused, also starts playback plus a
 * coroutine in the caller's scope that polls the position. pause and the completion listener clear
 * the playing flag, which ends that polling loop.
 */
package com.syvilin.app.ui.meeting

import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Minimal single-file [MediaPlayer] wrapper that exposes pause/seek and the playback state as flows. */
class AudioPlayer(private val scope: CoroutineScope) {
    private var player: MediaPlayer? = null
    private var path: String? = null
    private val _playing = MutableStateFlow(false)
    val playing: StateFlow<Boolean> = _playing.asStateFlow()
    private val _position = MutableStateFlow(0L)
    val position: StateFlow<Long> = _position.asStateFlow()
    private val _duration = MutableStateFlow(0L)
    val duration: StateFlow<Long> = _duration.asStateFlow()

    private var ticker: Job? = null

    fun load(filePath: String?) {
        // Repeating the current path, null included, does nothing, so the player and its position
        // survive.
        if (filePath == path) return
        release()
        if (filePath == null) return
        // Kept outside runCatching so a failed setDataSource or prepare can still release the
        // half-built player.
        var created: MediaPlayer? = null
        runCatching {
            MediaPlayer().also { created = it }.apply {
                setDataSource(filePath)
                prepare()
            }
        }.onSuccess { mp ->
            mp.setOnCompletionListener { _playing.value = false }
            player = mp
            path = filePath
            // seekTo clamps against this value.
            _duration.value = mp.duration.toLong()
        }.onFailure { runCatching { created?.release() } }
    }

    fun pause() {
        val mp = player ?: return
        if (mp.isPlaying) {
            mp.pause()
            _playing.value = false
        }
    }

    fun release() {
        ticker?.cancel()
        runCatching { player?.release() }
        player = null
        // Clearing the path lets a later load of the same file build a new player.
        path = null
        _playing.value = false
        _position.value = 0
        _duration.value = 0
    }

    fun seekTo(positionMs: Long) {
        val mp = player ?: return
        mp.seekTo(positionMs.coerceIn(0, _duration.value).toInt())
        // Position takes the requested value, not the clamped one; with duration 5000,
        // seekTo(9000) seeks to 5000 but position shows 9000 until the next poll.
        _position.value = positionMs
        if (!mp.isPlaying) {
            mp.start()
            _playing.value = true
            ticker?.cancel()
            // Poll the playback position while playing.
            ticker = scope.launch {
                // Polls every 250 ms and exits once playing turns false through pause or
                // completion.
                while (isActive && _playing.value) {
                    player?.let { _position.value = it.currentPosition.toLong() }
                    delay(250)
                }
            }
        }
    }
}
