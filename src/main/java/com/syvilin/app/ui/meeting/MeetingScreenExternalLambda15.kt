package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState

/**
 * Any kind other than 0 or 1 acts as a two-press confirm.
 */
class MeetingScreenExternalLambda15(
    @JvmField val action: () -> Unit,
    @JvmField val state: MutableState<Boolean>,
    // Selects which captured lambda body runs.
    @JvmField val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Reset before the action runs, so anything the action reads sees false.
                state.value = false
                action.invoke()
                return Unit
            }
            1 -> {
                state.value = false
                action.invoke()
                return Unit
            }
            else -> {
                // First press arms the state, the second one runs the action.
                if (state.value) {
                    action.invoke()
                } else {
                    state.value = true
                }
                return Unit
            }
        }
    }
}
