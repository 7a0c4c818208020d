/*
 * Fills a lazy list for the meeting screen. It adds a summary item keyed "format", then a banner
 * item keyed "jump", then one row per builder entry whose key, content type and body come from
 * helper lambdas over builder.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl

import com.syvilin.core.model.Meeting

import kotlinx.coroutines.CoroutineScope

class MeetingListContent(
    private val builder: List<*>,
    private val meeting: Meeting,
    private val model: MeetingViewModel,
    private val onFirst: (Any?) -> Unit,
    private val speakers: Set<*>,
    private val onSecond: () -> Unit,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val scope: CoroutineScope,
    private val listState: LazyListState
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(content: LazyListIntervalContent) {
        val summaryItem = summaryTabItemContent(meeting, model, onFirst, speakers, onSecond, state, state1, state2)
        content.item("format", content = ComposableLambdaImpl(1101426829, summaryItem, true))
        val bannerItem = bannerItemContent(builder, scope, listState, 7)
        content.item("jump", content = ComposableLambdaImpl(934677252, bannerItem, true))
        // keyFactory is passed into itemKey together with builder, so the row keys are derived
        // from the builder entries.
        val keyFactory = speakerKeyFactory(0)
        val size = builder.size
        val keyLambda = itemKey(keyFactory, 9, builder)
        val contentTypeLambda = itemContentType(18, builder)
        val itemWrapper = itemWrapper(4, builder)
        // The row count is builder.size, so an empty builder still leaves the two fixed items, and
        // entry i sits at list index i + 2.
        content.items(size, keyLambda, contentTypeLambda, ComposableLambdaImpl(-632812321, itemWrapper, true))
    }
}
