/*
 * Recomposes one of three parameterless steps: variant 0 draws StoppedLabel, 1 draws Warning, and
 * any other value draws PermissionsStep. Each gets the saved changed flags with bit 0 set.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/** Vuelve a componer el paso elegido por [variant] con los mismos argumentos. */
internal class ComponentsLambda1(
    private val changed: Int,
    private val variant: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, force: Int) {
        when (variant) {
            0 -> StoppedLabel(updateChangedFlags(changed or 1), composer)
            1 -> Warning(updateChangedFlags(changed or 1), composer)
            else -> PermissionsStep(updateChangedFlags(changed or 1), composer)
        }
    }
}
