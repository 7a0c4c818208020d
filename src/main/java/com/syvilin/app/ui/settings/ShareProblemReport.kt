package com.syvilin.app.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context

import androidx.compose.runtime.MutableState

// Starts the problem report's share intent. A readable message is shown instead of
// an uncaught exception if the share step fails: ActivityNotFoundException when no app
// can take the share, or any other error while building the report.
internal suspend fun shareProblemReport (
    context: Context,
    model: SettingsViewModel,
    message: MutableState<String?>,
) {
    message.value =
        try {
            // shareIntent is built inside the try, so its errors become the generic message.
            // ActivityNotFoundException is caught first because it is also an Exception.
            context.startActivity(model.container.problemReports.shareIntent())
            // On success, clear any earlier message.
            null
        } catch (_: ActivityNotFoundException) {
            "No app on this phone can send it. Save it instead."
        } catch (error: Exception) {
            "Couldn't make the report: ${error.message}"
        }
}
