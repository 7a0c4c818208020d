/*
 * Wraps one delete callback in one of three handler kinds: a swipe-state check, a semantics block
 * that adds a Delete accessibility action, or a plain action. classId picks the kind, and any
 * value other than 0 or 1 runs the callback directly.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsConfiguration

// Callbacks that run the captured delete action; classId selects the callback kind.
class HomeScreenLambda19(val function0: Function0<Unit>, val classId: Int) : Function1<Any?, Any> {

    override operator fun invoke(variant: Any?): Any {
        when (classId) {
            0 -> {
                // Only an end-to-start swipe dismisses the row.
                val value = variant as SwipeToDismissBoxValue
                val dismissed: Boolean
                // For StartToEnd or Settled the callback does not run and the result is false. For
                // EndToStart the callback runs first and the result is true.
                if (value == SwipeToDismissBoxValue.EndToStart) {
                    function0.invoke()
                    dismissed = true
                } else {
                    dismissed = false
                }
                return dismissed
            }
            1 -> {
                // Replaces CustomActions with a one-item list. Its action runs the callback and
                // returns true to report the action as handled.
                val list = listOf(
                  CustomAccessibilityAction(
                    label = "Delete",
                    action = { function0.invoke(); true }
                  )
                )
                (variant as SemanticsConfiguration).set(SemanticsActions.CustomActions, list)
                return Unit
            }
            else -> {
                function0.invoke()
                return Unit
            }
        }
    }
}
