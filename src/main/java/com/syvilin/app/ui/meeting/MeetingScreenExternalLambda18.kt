/*
 * Restarts TimelineList with the captured meeting, entries and position and the ComposerImpl it is
 * handed, whatever kind is. The captured changedFlags always get their lowest bit set before
 * updateChangedFlags, so 6 goes in as 7 and 7 stays 7.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace
import com.syvilin.core.model.Meeting

// Recomposition restart lambda for TimelineList.
class MeetingScreenExternalLambda18(
    @JvmField val meeting: Meeting,
    @JvmField val entries: List<*>,
    @JvmField val position: Double?,
    @JvmField val changedFlags: Int,
    // Selects which captured lambda body runs.
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The composer must be a ComposerImpl; any other object fails this cast.
        val impl = composer as ComposerImpl
        changed as Int
        when (kind) {
            0 -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                Trace.TimelineList(meeting, entries, position, impl, updateChangedFlags)
                return Unit
            }
            else -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                Trace.TimelineList(meeting, entries, position, impl, updateChangedFlags)
                return Unit
            }
        }
    }
}
