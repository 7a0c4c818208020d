package com.syvilin.app.recording

import com.syvilin.core.ai.AppSettings

/** Reads the latest stored settings (AppContainer's `settings`). */
typealias SettingsStore = () -> AppSettings
