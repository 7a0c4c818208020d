/*
 * Wraps a four-argument callback as a no-argument action that, when invoked, reads the current
 * name, words, about and archived states and passes them on.
 */
package com.syvilin.app.ui.projects

import androidx.compose.runtime.MutableState

class ProjectDialogConfirm(
    private val function: Function4<String, String, String, Boolean, Unit>,
    private val nameState: MutableState<String>,
    private val wordsState: MutableState<String>,
    private val aboutState: MutableState<String>,
    private val archivedState: MutableState<Boolean>,
) : Function0<Unit> {
    override operator fun invoke() {
        function(nameState.value, wordsState.value, aboutState.value, archivedState.value)
    }
}
