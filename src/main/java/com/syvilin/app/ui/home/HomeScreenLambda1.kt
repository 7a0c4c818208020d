package com.syvilin.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.core.model.Meeting

// Restarts StatusLabel with the captured changed flags; every classId calls the same function.
class HomeScreenLambda1(val meeting: Meeting, val changed: Int, val classId: Int) : Function2<Composer, Int, Unit> {
    /**
     * Setting bit 0 of the changed flags marks the restart as forced; the force argument from the
     * runtime is not used.
     */
    override operator fun invoke(composer: Composer, force: Int) {
        when (classId) {
            0 -> {
                StatusLabel(meeting, composer, updateChangedFlags(changed or 0x1))
            }
            else -> {
                StatusLabel(meeting, composer, updateChangedFlags(changed or 0x1))
            }
        }
    }
}
