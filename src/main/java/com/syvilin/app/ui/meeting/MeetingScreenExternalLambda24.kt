/*
 * Re-invokes ToolItem with its captured icon, texts, callbacks and two Booleans, always on one
 * path since there is no kind switch.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.tracing.Trace

// Recomposition restart lambda for ToolItem.
class MeetingScreenExternalLambda24(
    @JvmField val icon: ImageVector,
    @JvmField val label: String,
    @JvmField val description: String,
    @JvmField val onClick: () -> Unit,
    @JvmField val selected: Boolean,
    @JvmField val enabled: Boolean,
    @JvmField val secondaryAction: () -> Unit,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val impl = composer as ComposerImpl
        changed as Int
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
        // Unlike changedFlags, defaultFlags is passed straight through without updateChangedFlags.
        // label and description are both Strings, and onClick and secondaryAction are both () ->
        // Unit, so swapping either pair would still compile.
        Trace.ToolItem(
            icon, label, description, onClick, selected, enabled, secondaryAction, impl,
            updateChangedFlags, defaultFlags
        )
        return Unit
    }
}
