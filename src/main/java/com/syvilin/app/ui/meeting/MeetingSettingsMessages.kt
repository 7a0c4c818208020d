package com.syvilin.app.ui.meeting

import androidx.compose.material3.SnackbarHostState

import com.syvilin.app.AppContainerMessageSink
import com.syvilin.app.ui.settings.SettingsPage

/** Collects the view model's messages into the snackbar, with a way to open a settings page. */
suspend fun collectSettingsMessages(
  model: MeetingViewModel,
  snackbar: SnackbarHostState,
  onOpenSettingsPage: (SettingsPage) -> Unit,
) = model.messages.collect(AppContainerMessageSink(snackbar, 11, onOpenSettingsPage))
