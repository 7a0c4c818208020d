package com.syvilin.app.ui.ask

import androidx.compose.runtime.MutableState

/** Zadaje pytanie startowe tylko raz, jeśli nie jest puste. */
internal fun askInitialQuestion(
    initialQuestion: String?,
    vm: AskAllViewModel,
    askedInitial: MutableState<Boolean>,
) {
    if (!initialQuestion.isNullOrBlank() && !askedInitial.value) {
        // Set before asking, so a repeated call never sends the question twice.
        askedInitial.value = true
        vm.ask(initialQuestion)
    }
}
