/*
 * Captures a password dialog's title, message, hint, flags, action callback and inner content, and
 * on each invoke passes them with the ComposerImpl to Okio.PasswordDialog.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import okio.Okio

// PasswordDialog
class DataSectionsLambda11(
    private val title: String,
    private val message: String,
    private val hint: String,
    private val flag: Boolean,
    private val optional: Boolean?,
    private val onAction: () -> Unit,
    private val content: Function2<ComposerImpl?, Int, Unit>,
    private val changed: Int,
    private val extra: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * The Int in p2 is cast but not used.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Unit {
        (p1 as ComposerImpl)
        (p2 as Int)
        // Only changed gets bit 0 set, so 2 becomes 3; extra is forwarded as is, after changed1.
        val changed1 = AnchoredGroupPath.updateChangedFlags(
            changed or 0b1
        )
        Okio.PasswordDialog(
            title,
            message,
            hint,
            flag,
            optional,
            onAction,
            content,
            p1,
            changed1,
            extra,
        )
    }
}
