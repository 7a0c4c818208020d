/*
 * Stores the given format in the shared editing state whenever invoked, for either kind, making it
 * the format being edited.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.MutableState
import com.syvilin.core.ai.CustomFormat

internal class FormatsSectionAction(
    private val format: CustomFormat,
    private val editing: MutableState<CustomFormat?>,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> editing.value = format
            else -> editing.value = format
        }
    }

}
