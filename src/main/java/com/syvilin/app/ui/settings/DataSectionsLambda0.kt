/*
 * Stores one storage line's text and size plus a flags value, and on each invoke draws that line
 * through Okio.StorageLine with the given ComposerImpl.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import okio.Okio

// StorageLine
class DataSectionsLambda0(
    private val changed: Int,
    private val size: Long,
    private val line: String,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Unit {
        (p1 as ComposerImpl)
        (p2 as Int)
        // Bit 0 is set before updating, so changed 4 is passed on as 5.
        val changed1 = AnchoredGroupPath.updateChangedFlags(
            changed or 0b1
        )
        Okio.StorageLine(
            line,
            size,
            p1,
            changed1
        )
    }
}
