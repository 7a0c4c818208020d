package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.unit.Dp

/** Vuelve a componer la respuesta en curso con los mismos argumentos. */
internal class ComponentsLambda14(
    private val text: String?,
    private val changed: Int,
    private val size: Dp,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, force: Int) {
        // Bit 0 is set on the changed flags so StreamingAnswer recomposes even when text and size
        // are the same.
        StreamingAnswer(text, size, composer, updateChangedFlags(changed or 1))
    }
}
