/*
 * Pairs each tags emission with the settings read at that moment and sends changed pairs to mode
 * 2.
 */
package com.syvilin.app

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class AppContainerTagsCollector(
    private val app: AppContainer,
) {
    suspend fun run() {
        val collector = AppContainerCollector(app, mode = 2)
        app.settingsStore.tags
            .map { tags -> tags to app.settings() }
            .distinctUntilChanged()
            .collect(collector)
    }
}
