package com.syvilin.app.ui.notes

/** Applies the AI result with the flag picked by the variant. */
class NoteScreenWarmupActions(
    val model: NoteViewModel,
    val changed: Int
) : () -> Unit {

    override fun invoke() {
        when (changed) {
            // changed 0 applies with true; any other value applies with false.
            0 -> model.applyResult(true)
            else -> model.applyResult(false)
        }
    }
}
