package com.syvilin.app.ui.ask

import androidx.compose.runtime.MutableState

/** Sets, clears or toggles a state flag; two variants reset the state to null. */
class AskFilterFlag(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    /**
     * Kinds not listed below set true.
     */
    override fun invoke() {
        when (kind) {
            0, 2, 5, 7, 10, 11, 14, 15, 18, 20, 25 -> state.value = true
            1, 3, 4, 6, 8, 9, 12, 13, 16, 17, 22, 23, 26, 27 -> state.value = false
            // Requires a non-null Boolean. After kind 21 or 24 has set null, toggling throws.
            19, 28 -> state.value = !(state.value as Boolean)
            21, 24 -> state.value = null
            else -> state.value = true
        }
    }
}
