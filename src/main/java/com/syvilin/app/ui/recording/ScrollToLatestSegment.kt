/*
 * Animates the list to its last segment; an empty list leaves the scroll position unchanged.
 */
package com.syvilin.app.ui.recording

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToLatestSegment(
    private val segments: List<*>,
    private val listState: LazyListState,
) {
    suspend fun run() {
        if (segments.isNotEmpty()) listState.animateScrollToItem(segments.lastIndex)
    }
}
