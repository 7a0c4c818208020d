/*
 * Restarts MarkdownText with the same text, modifier and color, handing it the saved changed flags
 * with bit 0 set through updateChangedFlags.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Vuelve a componer el texto Markdown con los mismos argumentos. */
internal class ComponentsLambda4(
    private val text: String,
    private val modifier: Modifier,
    private val color: Color,
    private val changed: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, force: Int) {
        MarkdownText(text, modifier, color, composer, updateChangedFlags(changed or 1))
    }
}
