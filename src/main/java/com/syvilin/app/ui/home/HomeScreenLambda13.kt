/*
 * Re-invokes MeetingChips with the eight arguments captured at construction, so the composable can
 * run again with exactly the inputs of its last call.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.core.library.MeetingList

// Restarts MeetingChips with the captured arguments and changed flags.
class HomeScreenLambda13(val filter: MeetingList.Filter, val firstList: List<String?>, val secondList: List<String?>, val boolean: Boolean, val firstAction: () -> Unit, val secondAction: () -> Unit, val thirdAction: () -> Unit, val function1: (Any?) -> Unit, val changed: Int) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, force: Int) {
        // The force argument is unused, and bit 0 is set on the captured flags before they are
        // passed on.
        MeetingChips(filter, firstList, secondList, boolean, firstAction, secondAction, thirdAction, function1, composer, updateChangedFlags(changed or 0x1))
    }
}
