/*
 * Re-invokes SetupScreen for classId 0 and DoneStep for any other id, passing the stored content
 * callback and the changed mask with its lowest bit set.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class SetupScreenLambda2(private val changed: Int, private val classId: Int, private val content: Function0<Unit>) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? = when (classId) {
        0 -> SetupScreen(content, p0 as Composer, updateChangedFlags(changed or 1))
        else -> DoneStep(content, p0 as Composer, updateChangedFlags(changed or 1))
    }
}
