package com.syvilin.app.ui.home

/** Creates a note and opens it. */
internal suspend fun openNewNote(vm: HomeViewModel, onOpenNote: (String) -> Unit) {
    // The note opens only after createNote returns; an exception skips onOpenNote.
    val relPath = vm.createNote()
    onOpenNote(relPath)
}
