/*
 * Re-invokes PlayerBar with the captured AudioPlayer and the supplied ComposerImpl; kind 0 and
 * every other kind take the same path.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace

// Recomposition restart lambda for PlayerBar.
class MeetingScreenExternalLambda20(
    @JvmField val player: AudioPlayer,
    @JvmField val changedFlags: Int,
    // Selects which captured lambda body runs.
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val impl = composer as ComposerImpl
        changed as Int
        when (kind) {
            0 -> {
                // OR-ing 1 into changedFlags sets only the lowest bit before updateChangedFlags,
                // so 4 becomes 5, while odd values pass unchanged.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                Trace.PlayerBar(player, impl, updateChangedFlags)
                return Unit
            }
            else -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                Trace.PlayerBar(player, impl, updateChangedFlags)
                return Unit
            }
        }
    }
}
