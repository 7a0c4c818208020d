/*
 * Animates the list so the segment whose id equals activeId comes into view, and does nothing when
 * no shown segment has that id.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListState
import com.syvilin.core.model.TranscriptSegment

/** Scroll-follow: keep the active segment in view. */
internal suspend fun scrollToActiveSegment(shown: List<TranscriptSegment>, listState: LazyListState, activeId: String) {
    shown.indexOfFirst { it.id == activeId }.takeIf { it >= 0 }
        ?.let { listState.animateScrollToItem(it) }
}
