/*
 * Scrolls to the last row, counting the thinking indicator as one extra row after the messages.
 */
package com.syvilin.app.ui.ask

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.syvilin.core.model.AskMessage

/** Przewija listę do ostatniego elementu (wiadomość lub wskaźnik myślenia). */
internal suspend fun scrollToLatestMessage(
    listState: LazyListState,
    messages: State<List<AskMessage>>,
    thinking: State<Boolean>,
) {
    // For example, 3 messages while thinking gives count 4, so the target index is 3.
    val count = messages.value.size + if (thinking.value) 1 else 0
    // The guard avoids index -1 when the list is empty.
    if (count > 0) listState.animateScrollToItem(count - 1)
}
