/*
 * Re-invokes one of four setup composables with the same view model and the current Composer,
 * chosen by classId, and ignores the second argument.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.app.ui.settings.SettingsViewModel

class SetupScreenLambda11(private val model: SettingsViewModel, private val changed: Int, private val classId: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? = when (classId) {
        // Every branch ORs 1 into the saved changed mask before passing it through
        // updateChangedFlags.
        0 -> TranscriptionStep(model, p0 as Composer, updateChangedFlags(changed or 1))
        1 -> BackupSection(model, p0 as Composer, updateChangedFlags(changed or 1))
        2 -> ProblemReportSection(model, p0 as Composer, updateChangedFlags(changed or 1))
        else -> AiStep(model, p0 as Composer, updateChangedFlags(changed or 1))
    }
}
