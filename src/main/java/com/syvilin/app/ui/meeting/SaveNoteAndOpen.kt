package com.syvilin.app.ui.meeting

/** Saves the meeting as a note and opens it when saving returns its id. */
suspend fun saveNoteAndOpen(
  vm: MeetingViewModel,
  onOpenNote: (String) -> Unit,
) {
  // When saving returns a null id, no note is opened.
  vm.saveAsNote()?.let(onOpenNote)
}
