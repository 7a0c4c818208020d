/*
 * Captures four generic arguments, a one-argument callback and changed flags, then replays one of
 * seven composable calls chosen by kind when invoked with a composer. Each secondary constructor
 * stores its inputs in the generic fields in the layout that invoke's casts for its kind expect. A
 * mismatch between kind and stored types fails with a ClassCastException only at composition time.
 */
package com.syvilin.app.ui.ask

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.tracing.Trace

import com.syvilin.app.ui.home.PrepCard
import com.syvilin.app.ui.schedule.ScheduleCard
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.core.ask.AskScope
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.model.Meeting

import kotlin.ProjectChip
import kotlin.ProjectScreen

import okhttp3.Headers

/** Composable slot that re-invokes one of several composables with its captured arguments. */
@Suppress("UNCHECKED_CAST")
class AskFilterSlot(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val callback: Function1<*, *>,
    private val fourth: Any?,
    private val changedFlags: Int,
    private val kind: Int,
) : (ComposerImpl, Int) -> Unit {

    /**
     * Always kind 3; meeting and set fill first and second, and the two actions fill third and
     * fourth, matching the StatusBanner casts.
     */
    constructor(
        meeting: Meeting,
        set: Set<*>,
        third: () -> Unit,
        fourth: () -> Unit,
        callback: Function1<*, *>,
        changedFlags: Int,
    ) : this(meeting, set, third, callback, fourth, changedFlags, 3)

    /**
     * The caller chooses the kind; callback arrives third but is stored in the callback field,
     * with the two functions filling third and fourth.
     */
    constructor(
        first: Any?,
        second: Any?,
        callback: Function1<*, *>,
        third: Function<*>,
        fourth: Function<*>,
        changedFlags: Int,
        kind: Int,
    ) : this(first, second, third, callback, fourth, changedFlags, kind)

    /**
     * Always kind 2; callback comes first here and is forwarded first to ExportSheet.
     */
    constructor(
        callback: Function1<*, *>,
        first: () -> Unit,
        second: Function1<*, *>,
        third: () -> Unit,
        fourth: () -> Unit,
        changedFlags: Int,
    ) : this(first, second, third, callback, fourth, changedFlags, 2)

    override fun invoke(composer: ComposerImpl, changed: Int) {
        // As in AskFilterChip, the changed parameter is unused and bit 0 is always set on the
        // stored flags.
        val updatedFlags = updateChangedFlags(changedFlags or 0b1)
        when (kind) {
            // Kind 0: the third and fourth slots both hold lists.
            0 -> Headers.ScopeRow(
                first as AskScope,
                second as List<*>,
                third as List<*>,
                callback,
                fourth as List<*>,
                composer,
                updatedFlags,
            )
            // Kind 1: callback goes in as the fourth argument.
            1 -> PrepCard(
                first as MeetingPrep.Prep,
                second as () -> Unit,
                third as () -> Unit,
                callback,
                fourth as Function1<*, *>,
                composer,
                updatedFlags,
            )
            2 -> Trace.ExportSheet(
                callback,
                first as () -> Unit,
                second as Function1<*, *>,
                third as () -> Unit,
                fourth as () -> Unit,
                composer,
                updatedFlags,
            )
            // Kind 3: callback is passed last, after both actions.
            3 -> Trace.StatusBanner(
                first as Meeting,
                second as Set<*>,
                third as () -> Unit,
                fourth as () -> Unit,
                callback,
                composer,
                updatedFlags,
            )
            // Kind 4: third must be a three-argument function.
            4 -> ProjectChip(
                first as Meeting,
                second as List<*>,
                callback,
                third as Function3<*, *, *, *>,
                fourth as Function1<*, *>,
                composer,
                updatedFlags,
            )
            // Kind 5: first must be a String; any kind above 5 falls through to ScheduleCard.
            5 -> ProjectScreen(
                first as String,
                second as () -> Unit,
                callback,
                third as Function1<*, *>,
                fourth as () -> Unit,
                composer,
                updatedFlags,
            )
            else -> ScheduleCard(
                first as ScheduleViewModel.Entry,
                second as () -> Unit,
                callback,
                third as () -> Unit,
                fourth as () -> Unit,
                composer,
                updatedFlags,
            )
        }
    }
}
