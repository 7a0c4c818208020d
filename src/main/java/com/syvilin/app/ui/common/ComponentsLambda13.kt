package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.syvilin.app.speech.ModelState

/** Vuelve a componer la lista o la línea de estado del modelo, según [variant]. */
internal class ComponentsLambda13(
    private val changed: Int,
    private val variant: Int,
    private val value: Any?,
) : Function2<Composer?, Int, Unit> {
    /**
     * The value is cast without a check, so it must match the variant or the cast throws.
     */
    override fun invoke(composer: Composer?, force: Int) {
        when (variant) {
            // Variant 0 expects a list of strings and any other value expects a ModelState; either
            // may be null.
            0 -> BulletList(value as List<String>?, composer, updateChangedFlags(changed or 1))
            else -> ModelStateLine(value as ModelState?, composer, updateChangedFlags(changed or 1))
        }
    }
}
