/*
 * Draws one lazy-list row by switching on an integer kind, casting the element at the index to the
 * type that kind implies, and handing it to a shared row composable. Most branches wrap the
 * element in a remembered click lambda that passes it back through onAsk. The other branches give
 * onAsk itself to the row composable.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.syvilin.app.ui.home.HomeScreenGapContent
import com.syvilin.app.ui.home.HomeScreenMeetingRowContent
import com.syvilin.app.ui.home.HomeScreenNoteRowContent
import com.syvilin.app.ui.people.PersonAppearanceHighlightContent
import com.syvilin.core.model.Gap
import com.syvilin.core.model.Highlight
import com.syvilin.core.model.Meeting
import com.syvilin.core.people.People
import com.syvilin.core.projects.Projects
import com.syvilin.core.tasks.ActionItems

/**
 * Renders the lazy-list row at [index] of [items]; [kind] selects which list the items
 * belong to and therefore how each row is drawn.
 */
@Composable
private fun LazyItemScope.MeetingTabsItemContent(
    kind: Int,
    items: List<*>,
    index: Int,
    onAsk: (Any?) -> Unit,
) {
    // Each branch casts with `as`, so a kind that doesn't match the list's element type throws
    // ClassCastException while the row is drawn.
    when (kind) {
        0 -> {
            // This card gets no clickable modifier. Any click handling is left to
            // HomeScreenGapContent, which receives onAsk directly.
            val gap = items[index] as Gap
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                ),
            ) {
                HomeScreenGapContent(gap, onAsk)
            }
        }

        1 -> {
            val appearance = items[index] as People.Appearance
            // Keyed on onAsk and the element, so the same lambda is reused across recompositions
            // until either of them changes.
            val onClick = remember(onAsk, appearance) { { onAsk(appearance) } }
            Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
                HomeScreenNoteRowContent(appearance)
            }
        }

        2 -> {
            // Kind 2 items are pairs. Only the first, the appearance, is passed to onAsk, while
            // the highlight is used just for display.
            val pair = items[index] as Pair<*, *>
            val appearance = pair.first as People.Appearance
            val highlight = pair.second as Highlight
            val onClick = remember(onAsk, appearance) { { onAsk(appearance) } }
            Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
                PersonAppearanceHighlightContent(highlight, appearance)
            }
        }

        3 -> {
            val meeting = items[index] as Meeting
            val onClick = remember(onAsk, meeting) { { onAsk(meeting) } }
            MeetingCard(meeting, onClick)
        }

        4 -> Dated(items[index] as Projects.Item, onAsk)

        // Kinds 5 and 6 draw the same way.
        5, 6 -> {
            val overview = items[index] as Projects.Overview
            val onClick = remember(onAsk, overview) { { onAsk(overview) } }
            ProjectRow(overview, onClick)
        }

        // Kind 7 and every unmatched kind, such as 9, render as TaskRow.
        7 -> TaskRow(items[index] as ActionItems.Tracked, onAsk)

        // Draws the same Meeting type as kind 3, but as a clickable home-style row instead of
        // MeetingCard.
        8 -> {
            val meeting = items[index] as Meeting
            val onClick = remember(onAsk, meeting) { { onAsk(meeting) } }
            Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
                HomeScreenMeetingRowContent(meeting)
            }
        }

        else -> TaskRow(items[index] as ActionItems.Tracked, onAsk)
    }
}
