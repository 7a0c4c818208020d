package com.syvilin.app.ui.meeting

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.syvilin.core.export.ExportResult
import kotlinx.coroutines.flow.FlowCollector

/** Reports each export result in the snackbar; one with a link (the new page or doc) offers "Open", which views it. */
class ExportResultCollector(
    private val snackbar: SnackbarHostState,
    private val context: Context,
) : FlowCollector<ExportResult> {
    override suspend fun emit(value: ExportResult) {
        val link = value.link
        if (snackbar.showSnackbar(value.message, "Open".takeIf { link != null }, duration = SnackbarDuration.Long) == SnackbarResult.ActionPerformed && link != null) {
            // NEW_TASK lets this start from a Context that is not an Activity; no app to view it is dropped silently.
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }
    }
}
