/*
 * Wraps one of two settings rows, CheckRow or SecretField, as a Compose content function of a
 * Composer and an Int. The stored text, checked flag and onChange callback go to the row that
 * classId picks, with changed or 1 passed through updateChangedFlags.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

import kotlin.jvm.functions.Function2

class PrivacySectionsRowLambda(
    private val text: String,
    private val checked: Boolean,
    private val onChange: (Boolean) -> Unit,
    private val changed: Int,
    private val classId: Int,
) : Function2<Composer?, Int?, Unit> {
    override fun invoke(
        p1: Composer?,
        p2: Int?,
    ) {
        val composer = p1!! as Composer
        p2!!
        // classId 0 selects CheckRow; any other value, such as 1, falls through to SecretField.
        when (this.classId) {
            0 -> {
                CheckRow(
                    text,
                    checked,
                    onChange,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }

            else -> {
                SecretField(
                    text,
                    checked,
                    onChange,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
        }
    }
}
