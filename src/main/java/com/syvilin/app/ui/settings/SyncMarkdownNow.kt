package com.syvilin.app.ui.settings

private suspend fun SettingsViewModel.syncMarkdownNow() {
    container.markdownSync.sync()
}
