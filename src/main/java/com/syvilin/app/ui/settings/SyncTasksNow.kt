/*
 * Triggers an immediate task sync through the container's task sync.
 */
package com.syvilin.app.ui.settings

suspend fun SettingsViewModel.syncTasksNow() {
    container.taskSync.sync()
}
