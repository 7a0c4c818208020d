/*
 * Sends recorder state to mode 1 only when the state's class changes, ignoring updates within one
 * class.
 */
package com.syvilin.app

import kotlinx.coroutines.flow.distinctUntilChangedBy

class AppContainerRecorderCollector(
    private val app: AppContainer,
) {
    suspend fun run() {
        val collector = AppContainerCollector(app, mode = 1)
        app.recorder.state
            .distinctUntilChangedBy { it::class }
            .collect(collector)
    }
}
