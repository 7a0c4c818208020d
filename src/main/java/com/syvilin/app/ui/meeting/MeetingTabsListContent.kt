/*
 * Fills a lazy column with the meeting's chat: one row per message, then a header when expanded,
 * then a NoteRowItem row when the chat has messages. Messages are keyed through
 * MeetingTabsKeySelector(7) and drawn by MeetingTabsComposableLambda. That lambda gets the
 * captured meeting, model, callback, expansion flag and selected-segment state.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.syvilin.app.ui.home.NoteRowItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptSegment

class MeetingTabsListContent(
    private val meeting: Meeting,
    private val expanded: Boolean,
    private val model: MeetingViewModel,
    private val onSelect: (TranscriptSegment) -> Unit,
    private val state: MutableState<TranscriptSegment?>,
    private val headerText: String,
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(LazyColumn: LazyListIntervalContent) {
        val keySelector = MeetingTabsKeySelector(7)
        // The chat list is read once, so the count, keys and content types all index the same
        // list.
        val chat = meeting.chat
        val itemContent = MeetingTabsComposableLambda(
            chat = chat,
            meeting = meeting,
            model = model,
            onSelect = onSelect,
            expanded = expanded,
            state = state
        )
        LazyColumn.items(
            count = chat.size,
            key = { index: Int -> keySelector(chat[index])!! },
            contentType = ChatContentType(5, chat),
            itemContent = ComposableLambdaImpl(-632812321, true, itemContent)
        )
        // Items appear in call order, so this header comes after the messages.
        if (expanded) {
            val askTabHeader = AskTabHeader(headerText, 0)
            LazyColumn.item(content = ComposableLambdaImpl(1134710255, true, askTabHeader))
        }
        if (chat.isNotEmpty()) {
            val noteRowItem = NoteRowItem(3, model)
            LazyColumn.item(content = ComposableLambdaImpl(-808933658, true, noteRowItem))
        }
    }
}
