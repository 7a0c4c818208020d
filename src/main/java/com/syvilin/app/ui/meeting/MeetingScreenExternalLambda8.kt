/*
 * Re-invokes MeetingScreen with the captured meeting id, initial tab, label, six callbacks and the
 * supplied ComposerImpl, returning Unit. Kind 0 and all other kinds run identical bodies, so kind
 * never changes the result.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace

// Recomposition restart lambda for MeetingScreen.
class MeetingScreenExternalLambda8(
    @JvmField val meetingId: String,
    @JvmField val initialTab: Int,
    @JvmField val label: String,
    @JvmField val onBack: () -> Unit,
    @JvmField val onOpen: (Any?) -> Unit,
    @JvmField val onClose: () -> Unit,
    @JvmField val onSelect: (Any?) -> Unit,
    @JvmField val onSubmit: (Any?) -> Unit,
    @JvmField val onShare: (Any?) -> Unit,
    @JvmField val changedFlags: Int,
    // Selects which captured lambda body runs.
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (kind) {
            0 -> {
                val impl = composer as ComposerImpl
                changed as Int
                // The lowest bit of changedFlags is always set before updateChangedFlags, so 8
                // becomes 9.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                // onOpen, onSelect, onSubmit and onShare all have the type (Any?) -> Unit, so only
                // their position ties each to its MeetingScreen parameter. Reordering them would
                // compile yet wire them to the wrong parameters.
                Trace.MeetingScreen(
                    meetingId, initialTab, label, onBack, onOpen, onClose, onSelect, onSubmit, onShare,
                    impl, updateChangedFlags
                )
                return Unit
            }
            else -> {
                val impl = composer as ComposerImpl
                changed as Int
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                Trace.MeetingScreen(
                    meetingId, initialTab, label, onBack, onOpen, onClose, onSelect, onSubmit, onShare,
                    impl, updateChangedFlags
                )
                return Unit
            }
        }
    }
}
