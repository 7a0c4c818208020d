package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.syvilin.core.model.TranscriptSegment

/**
 * One-shot: scroll the requested transcript segment near the top of the list,
 * with the segment before it just above for context. Selects nothing.
 */
internal suspend fun focusSegment(shown: List<TranscriptSegment>, listState: LazyListState, focusSegmentId: String?, focused: MutableState<Boolean>) {
    // -1 when the requested segment isn't in shown, which skips the scroll below.
    val target = shown.indexOfFirst { it.id == focusSegmentId }
    if (target >= 0 && !focused.value) {
        // The flag is set before scrolling, so later calls never scroll again. It stays false
        // while the segment is missing, so a later list can still focus it.
        focused.value = true
        // Keeps one segment above the target for context. Index 0 stays at 0, so the first segment
        // is the top item.
        listState.scrollToItem(maxOf(target - 1, 0))
    }
}
