/*
 * Re-invokes HomeScreen with the twelve callbacks, the int and the two flag words captured at
 * construction, and ignores force.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

// Restarts HomeScreen with the captured callbacks and changed flags.
class HomeScreenLambda4(
    val function0: Function1<Any?, Unit>,
    val function1: Function1<Any?, Unit>,
    val function2: Function0<Unit>,
    val function3: Function0<Unit>,
    val function4: Function2<Any?, Any?, Unit>,
    val function5: Function1<Any?, Unit>,
    val function6: Function1<Any?, Unit>,
    val function7: Function0<Unit>,
    val function8: Function0<Unit>,
    val function9: Function1<Any?, Unit>,
    val function10: Function1<Any?, Unit>,
    val function11: Function0<Unit>,
    val int: Int,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {

    override operator fun invoke(composer: Composer, force: Int) {
        // Only the first flags word has bit 0 set before updateChangedFlags. changed1 is passed in
        // without that bit, so the force marker is carried by the first word alone.
        HomeScreen(function0, function1, function2, function3, function4, function5, function6, function7, function8, function9, function10, function11, int, composer, updateChangedFlags(changed or 0x1), updateChangedFlags(changed1));
    }
}
