/*
 * Restarts ErrorFixButton with the captured error text, fix callback and click callback, adding
 * bit 0 to the saved changed flags and passing defaults unchanged.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

/** Vuelve a componer el botón de corrección de errores con los mismos argumentos. */
internal class ComponentsLambda5(
    private val error: String?,
    private val onFix: (String) -> Unit,
    private val onClick: () -> Unit,
    private val changed: Int,
    private val defaults: Int,
    private val variant: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, force: Int) {
        // Every value of variant, whether 0, 1 or anything else, leads to the same ErrorFixButton
        // call with the same arguments, so variant does not change what is drawn.
        when (variant) {
            0 -> ErrorFixButton(
                error,
                onFix,
                onClick,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            1 -> ErrorFixButton(
                error,
                onFix,
                onClick,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            else -> ErrorFixButton(
                error,
                onFix,
                onClick,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
        }
    }
}
