/*
 * Reduces model states to whether any exist and sends changes of that flag to mode 0.
 */
package com.syvilin.app

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class AppContainerStatesCollector(
    private val app: AppContainer,
) {
    suspend fun run() {
        val collector = AppContainerCollector(app, mode = 0)
        // Skips the initial value.
        var emissions = 0
        app.models.states
            .map { states -> states.isNotEmpty() }
            .distinctUntilChanged()
            .collect { enabled ->
                if (emissions++ > 0) collector.emit(enabled)
            }
    }
}
