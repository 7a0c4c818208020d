/*
 * Re-runs ListenAction with the captured meeting, selection and model. It casts the untyped
 * composer and forces recomposition through the captured changed flags.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.core.model.Meeting

class MeetingTabsListenAction(
    private val meeting: Meeting,
    private val selection: Set<TaskText>,
    private val model: MeetingViewModel,
    private val changed: Int,
    private val classId: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(composer: Any?, flags: Any?) {
        val composerImpl = composer as ComposerImpl
        flags as Int
        val updateChangedFlags = updateChangedFlags(changed or 1)
        ListenAction(meeting, selection, model, composerImpl, updateChangedFlags)
    }
}
