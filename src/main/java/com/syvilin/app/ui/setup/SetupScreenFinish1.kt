package com.syvilin.app.ui.setup

import com.syvilin.app.AppContainer
import com.syvilin.app.LaunchRequest

/**
 * Ends onboarding: updates the stored settings, posts a record launch
 * request if [record] is set, then calls [onDone].
 */
suspend fun finishSetup(container: AppContainer, record: Boolean, onDone: () -> Unit) {
    // onboardingDone is updated before the launch request is posted and before onDone runs.
    container.settingsStore.update { it.copy(onboardingDone = true) }
    if (record) container.launches.post(LaunchRequest.Record)
    onDone()
}
