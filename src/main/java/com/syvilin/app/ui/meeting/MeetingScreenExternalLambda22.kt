/*
 * Re-invokes ToolsSheet with one meeting, twelve no-argument actions and the ComposerImpl, then
 * returns Unit. There is no kind switch, so every call takes this single path.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace
import com.syvilin.core.model.Meeting

// Recomposition restart lambda for ToolsSheet.
class MeetingScreenExternalLambda22(
    @JvmField val meeting: Meeting,
    @JvmField val firstAction: () -> Unit,
    @JvmField val secondAction: () -> Unit,
    @JvmField val thirdAction: () -> Unit,
    @JvmField val fourthAction: () -> Unit,
    @JvmField val fifthAction: () -> Unit,
    @JvmField val sixthAction: () -> Unit,
    @JvmField val seventhAction: () -> Unit,
    @JvmField val eighthAction: () -> Unit,
    @JvmField val ninthAction: () -> Unit,
    @JvmField val tenthAction: () -> Unit,
    @JvmField val eleventhAction: () -> Unit,
    @JvmField val twelfthAction: () -> Unit,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val impl = composer as ComposerImpl
        changed as Int
        // Only changedFlags gets its lowest bit forced on; defaultFlags goes through
        // updateChangedFlags as captured, without that bit.
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
        val updateChangedFlags1 = AnchoredGroupPath.updateChangedFlags(defaultFlags)
        // All twelve actions share the type () -> Unit, so their order here must match
        // ToolsSheet's parameter order. A swap would still compile but route taps to the wrong
        // action.
        Trace.ToolsSheet(
            meeting, firstAction, secondAction, thirdAction, fourthAction, fifthAction, sixthAction,
            seventhAction, eighthAction, ninthAction, tenthAction, eleventhAction, twelfthAction, impl,
            updateChangedFlags, updateChangedFlags1
        )
        return Unit
    }
}
