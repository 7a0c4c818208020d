/*
 * Replays one composable call with the values captured at construction. The first argument must be
 * a ComposerImpl, and the second is ignored. Both branches pass the same values in the same order
 * (adjusted flags, composer, modifier, callback) and return Unit, so they differ only in which
 * function they call.
 */
package com.syvilin.app.ui.tasks

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import okhttp3.Headers
import okio.Okio

// Recomposes the tasks tab (classId 0) or the people tab (other classIds).
class TasksTabDelegateLambda(
    changed: Int,
    classId: Int,
    modifier: Modifier,
    callback: Function1<*, *>,
) : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int = classId
    @JvmField val callback: Function1<*, *> = callback
    @JvmField val modifier: Modifier = modifier
    @JvmField val changed: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        when (classId) {
            0 -> {
                // The low bit is set on a copy because changed is a val, so every invocation
                // passes the same adjusted flags.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                val function = callback
                Headers.Companion.TasksTab(updateChangedFlags, composer, modifier, function)
                return Unit
            }
            else -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
                val function = callback
                Okio.PeopleTab(updateChangedFlags, composer, modifier, function)
                return Unit
            }
        }
    }
}
