package com.syvilin.app.ui.meeting

import android.content.Context

import androidx.compose.material3.SnackbarHostState

/** Opens the notes in Google Docs as a Word file. */
internal suspend fun exportDocxFallback(
        context: Context,
        snackbar: SnackbarHostState,
        model: MeetingViewModel,
        note: String? = null,
) {
    // Argument order differs from this function's: snackbar comes before context.
    openDocxInGoogleDocs(snackbar, model, context, note)
}
