/*
 * Moves the captured index one step back (classId 0) or forward through the list, wrapping at both
 * ends. It leaves the index alone when the list is empty.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableIntState

class TabCycleAction(
    private val list: List<String>,
    private val state: MutableIntState,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> if (list.isNotEmpty()) {
                // Adding list.size keeps the value non-negative: index 0 of 3 gives (0 - 1 + 3) %
                // 3 = 2.
                state.intValue = (state.intValue - 1 + list.size) % list.size
            }

            else -> if (list.isNotEmpty()) {
                state.intValue = (state.intValue + 1) % list.size
            }
        }
    }
}
