package com.syvilin.app.ui.notes

import androidx.compose.runtime.MutableState

/** Closes the AI menu, then clears the second state or sets it to true. */
class NoteScreenMenuDismissAction(
    val aiMenu: MutableState<Any?>,
    val followUp: MutableState<Any?>,
    val flags: Int
) : () -> Unit {

    /**
     * flags 0 writes "" into followUp and any other value writes true, so followUp must suit the
     * variant chosen.
     */
    override fun invoke() {
        when (flags) {
            0 -> {
                aiMenu.value = false
                followUp.value = ""
            }
            else -> {
                aiMenu.value = false
                followUp.value = true
            }
        }
    }
}
