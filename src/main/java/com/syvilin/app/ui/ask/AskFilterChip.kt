/*
 * Stores the arguments for one of two composable calls and replays them when invoked with a
 * composer. The call is chosen by a kind tag that the secondary constructor used has fixed. Kind 0
 * replays Headers.ScopeChip and kind 1 replays FormatRow. The casts in invoke depend on each
 * constructor having put a value of the matching type in each generic slot.
 */
package com.syvilin.app.ui.ask

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

import com.syvilin.core.model.Meeting

import kotlin.collections.FormatRow

import okhttp3.Headers

/** Composable slot for a scope chip or a format row. */
@Suppress("UNCHECKED_CAST")
class AskFilterChip private constructor(
    private val first: Any?,
    private val selected: Boolean,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val callback: Function1<*, *>,
    private val changedFlags: Int,
    private val kind: Int,
) : (ComposerImpl, Int) -> Unit {

    /**
     * Kind 0 stores label, value and options in first, second and third, so invoke can cast them
     * back to String, String and ArrayList.
     */
    constructor(
        label: String,
        selected: Boolean,
        value: String,
        options: ArrayList<*>,
        extra: Any?,
        callback: Function1<*, *>,
        changedFlags: Int,
    ) : this(label, selected, value, options, extra, callback, changedFlags, 0)

    /**
     * Kind 1 reorders its inputs: items go to second, secondCallback to third and action to
     * fourth, while callback keeps its own field; invoke casts them back in this layout.
     */
    constructor(
        meeting: Meeting,
        items: List<*>,
        selected: Boolean,
        callback: Function1<*, *>,
        secondCallback: Function1<*, *>,
        action: () -> Unit,
        changedFlags: Int,
    ) : this(meeting, selected, items, secondCallback, action, callback, changedFlags, 1)

    override fun invoke(composer: ComposerImpl, changed: Int) {
        // The incoming changed argument is ignored; the stored flags, with bit 0 set, go through
        // updateChangedFlags, so stored 0b100 enters as 0b101.
        val updatedFlags = updateChangedFlags(changedFlags or 0b1)
        when (kind) {
            0 -> Headers.ScopeChip(
                first as String,
                selected,
                second as String,
                third as ArrayList<*>,
                fourth,
                callback,
                composer,
                updatedFlags,
            )
            else -> FormatRow(
                first as Meeting,
                second as List<*>,
                selected,
                callback,
                third as Function1<*, *>,
                fourth as () -> Unit,
                composer,
                updatedFlags,
            )
        }
    }
}
