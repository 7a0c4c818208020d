/*
 * Follows the tag settings, keeps only the value derived for index 3, and passes it on only when
 * it changes.
 */
package com.syvilin.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal suspend fun AppContainer.collectTagSettings3(scope: CoroutineScope) {
    // distinctUntilChanged drops emissions equal to the previous index-3 value, so the collector
    // built for index 3 sees only real changes.
    settingsStore.tags.map { tagSettings(it, index = 3) }.distinctUntilChanged().collect(
        settingsCollector(
            scope = scope,
            container = this,
            index = 3,
        ),
    )
}
