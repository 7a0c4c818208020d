/*
 * Draws one Tab per label, with the shared MutableIntState holding the selected index; clicking a
 * tab writes its index back into that state.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun MeetingTabs(tab: MutableIntState, unanswered: Int) {
    // Questions has to stay at index 3, because that is the index MeetingTabLabel uses to decide
    // where the badge goes.
    listOf("Summary", "Transcript", "Ask AI", "Questions").forEachIndexed { index, label ->
        Tab(
            selected = tab.intValue == index,
            onClick = { tab.intValue = index },
            text = { MeetingTabLabel(index, unanswered, label) },
        )
    }
}
