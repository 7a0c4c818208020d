package com.syvilin.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun HomeScreenTabAction(
    tab: MutableIntState,
) {
    // Each action sets a fixed tab index; progress maps index to (index + 1) / 5, so tab 1 gives
    // 0.4.
    HomeActions(
        onTranscribe = { tab.intValue = 0 },
        onLibrary = { tab.intValue = 1 },
        onTodo = { tab.intValue = 2 },
        onCalendar = { tab.intValue = 3 },
        onSettings = { tab.intValue = 4 },
        progress = { (tab.intValue + 1f) / 5 },
        onPrevious = { tab.intValue -= 1 },
        onNext = { tab.intValue += 1 },
    )
}
