/*
 * Builds the weekly recap lazy list from the current WeekView: a header, then either an empty-week
 * placeholder or the recap card, open items grouped by owner, items due next week and the week's
 * meetings. Item and meeting rows each receive the save callback. The header, card and titles
 * carry no key, so the list tracks them by position.
 */
package com.syvilin.app.ui.recap

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.syvilin.core.recap.WeeklyRecap

class RecapLazyContent(
    private val viewModel: RecapViewModel,
    private val recapState: State<WeekView>,
    private val recapNames: WeeklyRecap?,
    private val activeKey: State<Boolean>,
    private val draft: State<String?>,
    private val save: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { RecapHeader(viewModel, recapState) }
        // An empty week hides the open and due sections too, even if those lists have entries.
        if (recapState.value.meetings.isEmpty()) {
          scope.item { EmptyWeek() }
        } else {
          scope.item { RecapCardItem(recapNames, recapState, viewModel, activeKey, draft) }
          if (!recapState.value.openItems.isEmpty()) {
            scope.item { OpenItemsTitle() }
            // Open items are grouped by owner; a missing owner keys as "owner-".
            for ((ownerLabel, items) in recapState.value.openItems) {
              scope.item(key = "owner-" + (ownerLabel ?: "")) { OwnerHeader(ownerLabel) }
              scope.items(items, key = { "open-" + it.meetingId + "/" + it.item.id }) { item -> OpenItemRow(item, save) }
            }
          }
          if (!recapState.value.dueNextWeek.isEmpty()) {
            scope.item { DueNextWeekTitle() }
            val dueNextWeek = recapState.value.dueNextWeek
            scope.items(dueNextWeek, key = { "due-" + it.meetingId + "/" + it.item.id }) { item -> DueItemRow(item, save) }
          }
          scope.item { MeetingsTitle() }
          val meetingsThisWeek = recapState.value.meetings
          scope.items(meetingsThisWeek, key = { it.id }) { meeting -> MeetingRow(meeting, save) }
        }
      }
}
