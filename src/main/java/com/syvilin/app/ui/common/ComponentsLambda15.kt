/*
 * Holds four untyped arguments and, on each invocation, casts them to the parameter types of
 * SectionCard or ProjectDialog and calls that function again with the saved flags.
 */
package com.syvilin.app.ui.common

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.syvilin.core.projects.Project

/** Vuelve a componer la tarjeta de sección o el diálogo de proyecto, según [variant]. */
internal class ComponentsLambda15(
    private val count: Any?,
    private val actionLabel: Any?,
    private val onAction: Any?,
    private val content: Any?,
    private val changed: Int,
    private val defaults: Int,
    private val variant: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, force: Int) {
        when (variant) {
            // Variant 0 reads the slots as String, ImageVector, Modifier and composable content,
            // and any other variant reads them as a Project and three callbacks. A slot of the
            // wrong type throws ClassCastException here.
            0 -> SectionCard(
                count as String,
                actionLabel as ImageVector,
                onAction as Modifier,
                content as ComposableLambdaImpl,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
            else -> ProjectDialog(
                count as Project,
                actionLabel as () -> Unit,
                onAction as (Any?, Any?, Any?, Any?) -> Unit,
                content as () -> Unit,
                composer,
                updateChangedFlags(changed or 1),
                defaults,
            )
        }
    }
}
