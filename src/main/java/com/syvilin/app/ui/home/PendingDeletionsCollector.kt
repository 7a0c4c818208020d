/*
 * A FlowCollector whose emit switches on classId and casts its four Any fields differently in each
 * branch. Branch 0 announces the newest unannounced non-recording pending deletion with an undo
 * snackbar. Branch 1 counts press, hover and focus interactions and pushes the flags into an
 * indication instance. Branch 2 starts or ends a text input session. Branch 3 turns a list
 * position into a month start time. Any other classId cancels the previous job and launches the
 * transform for the newest value.
 */
package com.syvilin.app.ui.home

import androidx.compose.foundation.DefaultDebugIndication
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.internal.CalendarModelImpl
import androidx.compose.ui.node.Snake
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextInputService
import com.syvilin.app.data.Deletions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.ChannelFlowTransformLatest
import kotlinx.coroutines.flow.internal.ChildCancelledException
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange

/**
 * The fields have no fixed type, so the constructor arguments must match what the chosen classId
 * branch casts them to, or emit throws ClassCastException.
 */
class PendingDeletionsCollector(
    private val announced: Any,
    private val effect: Any,
    private val snackbar: Any,
    private val vm: Any,
    private val classId: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (classId) {
            0 -> {
                // The set is changed in place, so a key announced by one emission is never
                // announced again by a later one.
                val announcedKeys = announced as LinkedHashSet<Any?>
                // asReversed searches from the end of the list, so the last matching entry wins;
                // if nothing matches, the emission is ignored.
                val fresh = (value as List<Deletions.Pending>)
                            .asReversed()
                            .firstOrNull { it.kind != Deletions.Kind.RECORDING && it.key !in announcedKeys }
                            ?: return
                announcedKeys.add(fresh.key)
                val model = vm as HomeViewModel
                val state = snackbar as SnackbarHostState
                (effect as CoroutineScope).launch { UndoDeletionSnackbar(state, fresh, model).run() }
            }
            1 -> {
                val interaction = (value as Interaction)
                var changed = false
                when (interaction) {
                    is PressInteraction.Press -> (announced as Ref.IntRef).element++
                    is PressInteraction.Release -> (announced as Ref.IntRef).element--
                    is PressInteraction.Cancel -> (announced as Ref.IntRef).element--
                    is HoverInteraction.Enter -> (effect as Ref.IntRef).element++
                    is HoverInteraction.Exit -> (effect as Ref.IntRef).element--
                    is FocusInteraction.Focus -> (snackbar as Ref.IntRef).element++
                    is FocusInteraction.Unfocus -> (snackbar as Ref.IntRef).element--
                }
                // Counters rather than booleans keep overlapping events correct: Press, Press,
                // Release leaves the count at 1, so pressed stays true.
                val pressed = (announced as Ref.IntRef).element > 0
                val hovered = (effect as Ref.IntRef).element > 0
                val focused = (snackbar as Ref.IntRef).element > 0
                val indicationNode = (vm as DefaultDebugIndication.DefaultDebugIndicationInstance)
                if (indicationNode.isPressed != pressed) {
                    indicationNode.isPressed = pressed
                    changed = true
                }
                if (indicationNode.isHovered != hovered) {
                    indicationNode.isHovered = hovered
                    changed = true
                }
                if (indicationNode.isFocused != focused) {
                    indicationNode.isFocused = focused
                    changed = true
                }
                // Snake.invalidateDraw is called only when at least one of the three flags
                // actually changed.
                if (changed) {
                    Snake.invalidateDraw(indicationNode)
                }
            }
            2 -> {
                val state = announced as LegacyTextFieldState
                // A session starts only when the value is true and the state also has focus; every
                // other case ends the session.
                if (value as Boolean && state.hasFocus) {
                    val manager = snackbar as TextFieldSelectionManager
                    BasicTextKt.`_access$startInputSession`(effect as TextInputService, state, manager.value, vm as ImeOptions, manager.offsetMapping)
                } else {
                    BasicTextKt.`_access$endInputSession`(state)
                }
            }
            3 -> {
                val scrollPosition = (announced as LazyListState).scrollPosition
                // Each list item is one month; the index counts months from the first year of the range.
                val yearOffset = scrollPosition.index / 12
                // Example: index 14 gives yearOffset 1 and month 3, the third month of the year
                // after the range's first year.
                val month = scrollPosition.index % 12 + 1
                val year = (vm as IntRange).first + yearOffset
                // The month's start time comes from the CalendarModelImpl and is passed to the
                // callback held in effect.
                val startUtcTimeMillis = (snackbar as CalendarModelImpl).getMonth(LocalDate.of(year, month, 1)).startUtcTimeMillis
                (effect as (Long) -> Unit)(startUtcTimeMillis)
            }
            else -> {
                // Joining the cancelled job before launching the next one means at most one
                // transform runs at a time.
                val previousJob = announced as Ref.ObjectRef<Job?>
                previousJob.element?.let {
                    it.cancel(ChildCancelledException("Child of the scoped flow was cancelled"))
                    it.join()
                }
                val latest = snackbar as ChannelFlowTransformLatest<Any?, Any?>
                val collector = vm as FlowCollector<Any?>
                // UNDISPATCHED starts the transform right away in the caller, running up to its
                // first suspension before emit returns.
                previousJob.element = (effect as CoroutineScope).launch(start = CoroutineStart.UNDISPATCHED) {
                    latest.transform.invoke(collector, value)
                }
            }
        }
    }
}
