package com.syvilin.app

import androidx.work.Configuration
import androidx.work.WorkManager
import com.syvilin.testing.TestWorkManager

/**
 * The app as Robolectric starts it (robolectric.properties), with the host's part done first: on a
 * device WorkManager's InitializationProvider initialises it before Application.onCreate, and
 * Robolectric starts no content providers.
 */
class HostApp : SyviLinApp() {
    override fun onCreate() {
        TestWorkManager.reset()
        WorkManager.initialize(this, Configuration.Builder().build())
        super.onCreate()
    }
}
