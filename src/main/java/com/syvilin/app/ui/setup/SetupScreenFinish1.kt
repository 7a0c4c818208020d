package com.syvilin.app.ui.setup

import com.syvilin.app.AppContainer
import com.syvilin.app.LaunchRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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

/**
 * The Done buttons of setup: runs [finishSetup] in [scope], so the screen's click returns at once; on the
 * main thread whatever the scope's dispatcher, as [onDone] navigates.
 */
fun setupScreenFinish(scope: CoroutineScope, container: AppContainer, onDone: () -> Unit, record: Boolean) {
    scope.launch(Dispatchers.Main.immediate) { finishSetup(container, record, onDone) }
}
