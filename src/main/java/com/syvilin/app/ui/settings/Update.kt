/*
 * Applies a settings transform through the settings store and returns its result.
 */
package com.syvilin.app.ui.settings

import com.syvilin.core.ai.AppSettings

suspend fun SettingsViewModel.update(transform: AppSettings.() -> AppSettings) =
    container.settingsStore.update(transform)
