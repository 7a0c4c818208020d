/*
 * Re-enters one of four composables with the captured string and callback, picked by flags; any
 * value above 2 reaches Permission.
 */
package com.syvilin.app.ui.notes

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import com.syvilin.app.ui.schedule.ScheduleEditScreenKt
import com.syvilin.app.ui.schedule.ScheduleTabKt
import okhttp3.`Headers$Companion`

/** Recomposition restarts for screens that take a string and a callback. */
class NoteScreenExternalLambda2(
    val value: String,
    val action: () -> Unit,
    val changed: Int,
    val flags: Int
) : (ComposerImpl, Int) -> Unit {

    override fun invoke(composer: ComposerImpl, i: Int) {
        // The stored change mask gets its lowest bit set and goes through updateChangedFlags
        // before it is handed to whichever composable runs.
        val `$changed` = AnchoredGroupPath.updateChangedFlags(changed or 0b1)
        when (flags) {
            0 -> `Headers$Companion`.NoteScreen(value, action, composer, `$changed`)
            1 -> ScheduleEditScreenKt.ScheduleEditScreen(value, action, composer, `$changed`)
            2 -> ScheduleTabKt.Allow(value, action, composer, `$changed`)
            else -> `Headers$Companion`.Permission(value, action, composer, `$changed`)
        }
    }
}
