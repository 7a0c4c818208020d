/*
 * When invoked, it calls delete with the view model, the note's id, its title and true for every
 * kind, so it works as a no-argument click handler.
 */
package com.syvilin.app.ui.home

import com.syvilin.core.model.Note

class HomeScreenNoteAction(
    private val note: Note,
    private val title: String,
    private val vm: HomeViewModel,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> delete(vm, note.id, title, true)
            else -> delete(vm, note.id, title, true)
        }
    }
}
