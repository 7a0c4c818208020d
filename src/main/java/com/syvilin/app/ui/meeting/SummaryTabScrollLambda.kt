/*
 * Runs as a suspend block that animates the given lazy list to the item at index plus two, so
 * index 0 lands on list item 2; the scope argument is not read.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

class SummaryTabScrollLambda(
    private val listState: LazyListState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(2 + index)
    }
}
