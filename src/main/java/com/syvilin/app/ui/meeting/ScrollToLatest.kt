package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListState

import com.syvilin.core.model.Meeting

/**
 * Scrolls to the last chat message, or to the thinking indicator while a reply is pending.
 */
suspend fun scrollToLatest(meeting: Meeting, thinking: Boolean, listState: LazyListState) {
    // For example, 4 messages while thinking gives target 5 and scrolls to index 4; an empty, idle
    // chat never scrolls.
    val target = meeting.chat.size + if (thinking) 1 else 0
    if (target > 0) listState.animateScrollToItem(target - 1)
}
