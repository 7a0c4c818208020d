/*
 * Fills a lazy list with one transcript row per entry of the captured list. When invoked, the
 * argument is cast to LazyListIntervalContent and a single items block is registered for list.size
 * rows. Each row is rendered by TranscriptTabItemContent, which receives every captured value and
 * state unchanged, so row content can read and write the same states as the caller.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.syvilin.core.model.Meeting

@Suppress("UNCHECKED_CAST")
class MeetingTabsLazyContent(
    private val list: List<*>,
    private val first: String?,
    private val second: String?,
    private val third: String?,
    private val model: MeetingViewModel,
    private val state: MutableState<Int?>,
    private val timestamp: Long,
    private val map: Map<*, *>,
    private val otherMap: Map<*, *>,
    private val meeting: Meeting,
    private val secondState: MutableState<Boolean>,
    private val thirdState: MutableState<Int?>,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any {
        val content = p1 as LazyListIntervalContent
        // The MeetingTabsItemKey(8) instance is invoked on each list entry to produce that row's
        // key.
        val itemKey = MeetingTabsItemKey(8)
        // One transcript row per list entry, keyed by the entry.
        content.items(
            list.size,
            { index: Int -> itemKey(list[index]) },
            { _: Int -> null },
            ComposableLambdaImpl(
                -632812321,
                true,
                TranscriptTabItemContent(list, first, second, third, model, state, timestamp, map, otherMap, meeting, secondState,
                    thirdState),
            ),
        )
        // Unit is returned because the Function1 contract needs a value.
        return Unit
    }
}
