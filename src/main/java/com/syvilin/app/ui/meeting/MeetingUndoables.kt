package com.syvilin.app.ui.meeting

import androidx.compose.material3.SnackbarHostState

import com.syvilin.app.ui.notes.NoteScreenSnackbarCollector

/** Collects the view model's undoable events into the snackbar. */
suspend fun collectUndoables(
  model: MeetingViewModel,
  snackbar: SnackbarHostState,
) = model.undoables.collect(NoteScreenSnackbarCollector(snackbar, 1))
