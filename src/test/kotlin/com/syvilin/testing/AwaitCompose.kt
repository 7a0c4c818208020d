package com.syvilin.testing

import androidx.compose.ui.test.junit4.ComposeTestRule

/**
 * Waits for [done] while the app's background work (stores, recorder, services) goes on in other
 * threads, moving the main thread and the Compose clock along meanwhile; fails after 15 s.
 */
fun ComposeTestRule.await(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(50)
        mainClock.advanceTimeBy(50)
        waitForIdle()
    }
}
