package com.syvilin.app.ui.setup

import com.syvilin.app.AppContainer
import kotlinx.coroutines.CoroutineScope

class SetupScreenLambda3(private val scope: CoroutineScope, private val container: AppContainer, private val onDone: () -> Unit, private val classId: Int) :
    () -> Unit {
    override fun invoke() {
        // Branches 0 and 1 finish without recording; every other classId also asks for a
        // recording.
        when (classId) {
            0 -> setupScreenFinish(scope, container, onDone, false)
            1 -> setupScreenFinish(scope, container, onDone, false)
            else -> setupScreenFinish(scope, container, onDone, true)
        }
    }
}
