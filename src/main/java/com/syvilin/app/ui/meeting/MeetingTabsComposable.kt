/*
 * Re-runs one of two tab composables with the captured meeting, selection, view model and select
 * callback. classId 0 re-runs AskTab and any other value re-runs GapsTab. Both branches cast the
 * composer the same way and force recomposition through the captured changed flags.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.core.model.Meeting

class MeetingTabsComposable(
    private val meeting: Meeting,
    private val selection: Set<TaskText>,
    private val model: MeetingViewModel,
    private val onSelect: (TaskText) -> Unit,
    private val changed: Int,
    private val classId: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(composer: Any?, flags: Any?) {
        when (classId) {
            0 -> {
                val composerImpl = composer as ComposerImpl
                flags as Int
                val updateChangedFlags = updateChangedFlags(changed or 1)
                AskTab(meeting, selection, model, onSelect, composerImpl, updateChangedFlags)
            }

            else -> {
                val composerImpl = composer as ComposerImpl
                flags as Int
                val updateChangedFlags = updateChangedFlags(changed or 1)
                GapsTab(meeting, selection, model, onSelect, composerImpl, updateChangedFlags)
            }
        }
    }
}
