package com.syvilin.app.ui.settings

import android.net.Uri

import androidx.compose.runtime.MutableState

// Saves the problem report to the chosen Uri and shows the model's result message.
internal suspend fun saveProblemReport (
    model: SettingsViewModel,
    uri: Uri,
    message: MutableState<String?>,
) {
    // The model's returned text replaces any earlier message, whatever the outcome.
    message.value = model.saveProblemReport(uri)
}

/** Writes the problem report to [target]. */
private suspend fun SettingsViewModel.saveProblemReport(target: Uri) =
    container.problemReports.saveTo(target)
