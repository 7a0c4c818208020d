package com.syvilin.app.ui.meeting

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

/** Collects the view model's export results and reports each through the snackbar. */
suspend fun CoroutineScope.collectExportResults(
  model: MeetingViewModel,
  snackbar: SnackbarHostState,
  context: Context,
) = model.exportResults.collect(ExportResultCollector(snackbar, context))
