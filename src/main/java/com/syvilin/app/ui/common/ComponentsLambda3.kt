/*
 * Restarts EmptyState with the icon, title, optional subtitle, modifier and action content
 * captured at creation.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/** Vuelve a componer el estado vacío con los mismos argumentos. */
internal class ComponentsLambda3(
    private val icon: ImageVector,
    private val title: String,
    private val subtitle: String?,
    private val modifier: Modifier,
    private val action: (Composer, Int) -> Unit,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The action is forwarded as a composable function of Composer and Int; bit 0 is added to
     * changed, and defaults goes through as is.
     */
    override fun invoke(composer: Composer?, force: Int) {
        EmptyState(
            icon,
            title,
            subtitle,
            modifier,
            action,
            composer,
            updateChangedFlags(changed or 1),
            defaults,
        )
    }
}
