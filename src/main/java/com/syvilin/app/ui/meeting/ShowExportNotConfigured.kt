package com.syvilin.app.ui.meeting

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.syvilin.app.export.GoogleAuth

/**
 * Google sign-in failed. Fall back to opening the notes in Google Docs as a
 * Word file, saying why.
 */
internal suspend fun showExportNotConfigured(
        outcome: GoogleAuth.Outcome,
        snackbar: SnackbarHostState,
        model: MeetingViewModel,
        context: Context,
) {
    // The cast throws ClassCastException unless outcome is GoogleAuth.Outcome.Failed, so callers
    // must pass only that case.
    exportDocxFallback(
            context,
            snackbar,
            model,
            "Google sign-in isn't set up for this build " +
                    "(${(outcome as GoogleAuth.Outcome.Failed).message}). " +
                    "Opening the notes in Google Docs as a Word file instead.",
    )
}
