package com.syvilin.app.ui.settings

import android.net.Uri

/** Writes the problem report to [target]. */
private suspend fun SettingsViewModel.saveProblemReport(target: Uri) =
    container.problemReports.save(target)
