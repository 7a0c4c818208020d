/*
 * Restarts DropdownSelector with the exact label, selection, options, callbacks and modifier
 * captured at creation, so a later recomposition redraws the same selector.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/** Vuelve a componer el selector desplegable con los mismos argumentos. */
internal class ComponentsLambda12(
    private val label: String?,
    private val selected: Any?,
    private val options: List<Any?>,
    private val onSelect: (Any?) -> Unit,
    private val itemLabel: (Any?) -> String,
    private val modifier: Modifier,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * Bit 0 is ORed into the saved changed flags before updateChangedFlags, while defaults is
     * passed on unchanged so omitted parameters keep their default values.
     */
    override fun invoke(composer: Composer?, force: Int) {
        DropdownSelector(
            label,
            selected,
            options,
            onSelect,
            itemLabel,
            modifier,
            composer,
            updateChangedFlags(changed or 1),
            defaults,
        )
    }
}
