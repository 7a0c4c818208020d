/*
 * Three-argument callback whose three captured values change meaning with classId. For classId 0,
 * the arguments are task text, a person and an optional date. It starts an edit of the captured
 * tracked item in the view model's scope and then clears the captured state. Any other classId
 * ignores its arguments and uses only the captured element, channel and select.
 */
package com.syvilin.app.ui.tasks

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.syvilin.core.tasks.ActionItems
import java.time.LocalDate
import kotlinx.coroutines.channels.BufferedChannel
import kotlinx.coroutines.channels.BufferedChannelKt
import kotlinx.coroutines.internal.InlineList
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.SelectImplementation

class TasksTabEditLambda(
    modelOrElement: Any?,
    trackedOrChannel: Any?,
    stateOrSelect: Any?,
    classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Each captured field is cast to a different type in each branch. A mismatch between classId
     * and the captured values therefore fails when invoke runs, not at construction.
     */
    @JvmField val classId: Int = classId
    @JvmField val modelOrElement: Any? = modelOrElement
    @JvmField val trackedOrChannel: Any? = trackedOrChannel
    @JvmField val stateOrSelect: Any? = stateOrSelect

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (classId) {
            0 -> {
                val task = p1 as String
                val who = p2 as String
                val date = p3 as LocalDate?
                val model = modelOrElement as TasksViewModel
                val tracked = trackedOrChannel as ActionItems.Tracked
                model.viewModelScope.launch(block = `TasksViewModel$edit$1`(model, tracked, task, who, date, null))
                // launch only schedules the coroutine, so the state is cleared without waiting for
                // the edit to finish.
                @Suppress("UNCHECKED_CAST")
                (stateOrSelect as MutableState<Any?>).value = null
                return Unit
            }
            else -> {
                // Hands an element that was never delivered back to the channel's handler.
                val element = modelOrElement
                // The CHANNEL_CLOSED marker is not a real element, so it never reaches the
                // handler.
                if (element !== BufferedChannelKt.CHANNEL_CLOSED) {
                    InlineList.callUndeliveredElement(
                        (trackedOrChannel as BufferedChannel<*>).onUndeliveredElement, element,
                        (stateOrSelect as SelectImplementation<*>).context
                    )
                }
                return Unit
            }
        }
    }
}
