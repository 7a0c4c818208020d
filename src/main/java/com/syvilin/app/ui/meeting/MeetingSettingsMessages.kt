package com.syvilin.app.ui.meeting

import androidx.compose.material3.SnackbarHostState

import androidx.compose.material3.SnackbarResult
import com.syvilin.core.ai.ErrorFix
import com.syvilin.app.ui.settings.SettingsPage

/** Collects the view model's messages into the snackbar, with a way to open a settings page. */
suspend fun collectSettingsMessages(
  model: MeetingViewModel,
  snackbar: SnackbarHostState,
  onOpenSettingsPage: (SettingsPage) -> Unit,
) = model.messages.collect { message ->
  // A message naming a settings fix (a missing API key, a wrong model) offers it as the action.
  val fix = ErrorFix.of(message)
  val page = fix?.page
  if (snackbar.showSnackbar(message, fix?.label?.takeIf { page != null }) == SnackbarResult.ActionPerformed && page != null) {
    onOpenSettingsPage(SettingsPage.valueOf(page))
  }
}
