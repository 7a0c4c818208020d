/*
 * Acts as a suspend CoroutineScope block that reads firstRunSetup once when run and calls
 * onOpenSetup only if it is true; later changes are not observed.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Opens setup once on launch when this is the first run.
internal class FirstRunSetupEffect(
    private val firstRunSetup: State<Boolean>,
    private val onOpenSetup: () -> Unit,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (firstRunSetup.value) {
            onOpenSetup()
        }
    }

}
