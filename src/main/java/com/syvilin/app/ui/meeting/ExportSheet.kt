package com.syvilin.app.ui.meeting

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.syvilin.app.AppContainerLambda2
import com.syvilin.app.export.ExportTarget
import com.syvilin.app.export.GoogleAuth
import com.syvilin.core.export.GoogleDocsExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Share and export: the notes as text to any app, then each export target. A target that still
 * needs setting up says what is missing ([missing]) and opens its settings instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExportSheet(
    missing: (ExportTarget) -> String?,
    onDismiss: () -> Unit,
    onTarget: (ExportTarget) -> Unit,
    onShareText: () -> Unit,
    onSettings: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(bottom = 24.dp)) {
            ListItem(
                modifier = Modifier.clickable { onDismiss(); onShareText() },
                leadingContent = { Icon(Icons.Filled.Share, null) },
                headlineContent = { Text("Share as text") },
                supportingContent = { Text("Send Markdown to any app") },
            )
            ExportTarget.entries.forEach { target ->
                val need = missing(target)
                ListItem(
                    modifier = Modifier.clickable { if (need == null) onTarget(target) else { onDismiss(); onSettings() } },
                    leadingContent = { ExportTargetIcon(target) },
                    headlineContent = { ExportTargetLabel(target) },
                    supportingContent = {
                        if (need == null) Text(target.description) else Text(need, color = MaterialTheme.colorScheme.error)
                    },
                )
            }
        }
    }
}

/**
 * Google's answer to the Drive authorization asked for the direct Google Docs upload: an
 * [AuthorizationResult] or the exception it failed with.
 */
internal class MeetingConsentLambda(
    private val vm: MeetingViewModel,
    private val googleConsent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val context: Context,
) : (Any) -> Unit {
    override fun invoke(result: Any) {
        val onOutcome = { outcome: GoogleAuth.Outcome -> googleOutcome(outcome, vm, googleConsent, scope, snackbar, context) }
        if (result is AuthorizationResult) AppContainerLambda2(onOutcome)(result)
        else onOutcome(GoogleAuth.Outcome.Failed((result as? Throwable)?.message ?: "Google sign-in failed"))
    }
}

/** Uploads with a token, asks for consent, or falls back to the Word file when sign-in failed. */
internal fun googleOutcome(
    outcome: GoogleAuth.Outcome,
    vm: MeetingViewModel,
    googleConsent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    context: Context,
) {
    when (outcome) {
        is GoogleAuth.Outcome.Token -> {
            // Without a loaded meeting the token is dropped and nothing is exported.
            val meeting = vm.meeting.value ?: return
            vm.launchExport {
                ExportJob(vm) { GoogleDocsExporter(vm.exporter.http).export(outcome.accessToken, vm.exporter.document(meeting)) }.run()
            }
        }
        // The consent result comes back through the launcher's callback.
        is GoogleAuth.Outcome.NeedsConsent -> googleConsent.launch(IntentSenderRequest.Builder(outcome.intent.intentSender).build())
        is GoogleAuth.Outcome.Failed -> scope.launch { showExportNotConfigured(outcome, snackbar, vm, context) }
    }
}
