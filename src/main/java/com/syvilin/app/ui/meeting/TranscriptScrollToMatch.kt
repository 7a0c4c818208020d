/*
 * Scrolls the list to the selected match, or does nothing when the index is out of range; a match
 * at row 5 scrolls to row 4, one at row 0 stays at 0.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

suspend fun scrollToMatch(matches: List<Int>, current: MutableIntState, listState: LazyListState) {
    val position = matches.getOrNull(current.intValue) ?: return
    // Keep one row of context above the match
    listState.animateScrollToItem((position - 1).coerceAtLeast(0))
}
