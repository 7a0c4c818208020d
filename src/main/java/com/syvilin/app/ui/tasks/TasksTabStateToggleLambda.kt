/*
 * Zero-argument callback that writes one fixed change to a captured MutableState, chosen by
 * classId. Ids 0, 4 and 7 set null, 6 sets true, and 3 flips the current Boolean. Ids 1, 2 and 5,
 * and any other value, set false.
 */
package com.syvilin.app.ui.tasks

import androidx.compose.runtime.MutableState

class TasksTabStateToggleLambda(state: MutableState<*>, classId: Int) : Function0<Any?> {
    @JvmField val classId: Int = classId
    @JvmField val state: MutableState<*> = state

    override fun invoke(): Any? {
        @Suppress("UNCHECKED_CAST")
        val target = state as MutableState<Any?>
        when (classId) {
            0 -> {
                target.value = null
                return Unit
            }
            1 -> {
                target.value = false
                return Unit
            }
            2 -> {
                target.value = false
                return Unit
            }
            3 -> {
                // The state must already hold a non-null Boolean, or the cast throws before
                // anything is written.
                target.value = !(target.value as Boolean)
                return Unit
            }
            4 -> {
                target.value = null
                return Unit
            }
            5 -> {
                target.value = false
                return Unit
            }
            6 -> {
                target.value = true
                return Unit
            }
            7 -> {
                target.value = null
                return Unit
            }
            else -> {
                target.value = false
                return Unit
            }
        }
    }
}
