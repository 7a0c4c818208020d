package com.syvilin.app.ui.home

import androidx.compose.runtime.Composable

// Title of the current home tab (classId 0) or the search hint for it (any other classId).
internal fun HomeScreenTabTitle(
    tab: androidx.compose.runtime.IntState,
    classId: Int,
): @Composable () -> Unit = {
    when (classId) {
        0 -> {
            // The order must match the tab indices. A tab value outside 0..4 throws
            // IndexOutOfBoundsException.
            val titles = listOf("Meetings", "Notes", "Tasks", "People", "Schedule")
            androidx.compose.material3.Text(
                text = titles[tab.intValue],
            )
        }
        else -> {
            // Only the Meetings tab gets the ask hint. Every other tab shows the notes hint.
            androidx.compose.material3.Text(
                if (tab.intValue == 0) "Search or ask about your meetings" else "Search notes",
            )
        }
    }
}
