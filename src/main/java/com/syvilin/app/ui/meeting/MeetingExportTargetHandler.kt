/*
 * Routes an export target chosen on the meeting screen. Each call first sets the shared exportOpen
 * state to false, then branches on the target. Email builds a send intent holding the notes as
 * plain text and recipients from settings. Google Drive either requests drive.file authorization
 * and passes success or failure to MeetingConsentLambda, or runs exportToGoogleDrive in the given
 * scope. Any other target goes to the view model's launchExport as an AudioImportStep.
 */
package com.syvilin.app.ui.meeting

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import com.syvilin.app.export.ExportTarget
import com.syvilin.app.importing.AudioImportStep
import com.syvilin.core.export.ExportContent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles an export target picked from the export sheet: closes the sheet, then emails the notes,
 * exports to Google Drive, or launches the export for any other target.
 */
class MeetingExportTargetHandler(
  private val vm: MeetingViewModel,
  private val context: Context,
  private val scope: CoroutineScope,
  private val exportOpen: MutableState<Boolean>,
  private val googleConsent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
  private val snackbar: SnackbarHostState,
) : (ExportTarget) -> Unit {

  override fun invoke(target: ExportTarget) {
    // This runs before the branch, so the sheet closes even when no meeting is loaded and the
    // branch returns early.
    exportOpen.value = false
    when (target) {
      ExportTarget.Email -> {
        val meeting = vm.meeting.value ?: return
        val exporter = vm.exporter
        val doc = exporter.document(meeting)
        val addresses =
          exporter.settings().export.emailTo
            .split(',', ';')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        val intent =
          Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_EMAIL, addresses.toTypedArray())
            putExtra(Intent.EXTRA_SUBJECT, "Meeting notes: ${meeting.title}")
            putExtra(Intent.EXTRA_TEXT, ExportContent.plainText(doc))
            // The mailto selector limits the apps that can handle the intent to email apps, while
            // the ACTION_SEND intent still carries the extras.
            selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
          }
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
        val chooser = Intent.createChooser(intent, "Email notes").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any failure to start the chooser is caught, and nothing is shown to the user.
        runCatching { context.startActivity(chooser) }
      }
      ExportTarget.GoogleDrive ->
        // Direct upload first asks for Drive (drive.file) authorization; both the result and a
        // failure go to the consent callback.
        if (vm.container.settings().export.googleDirectUpload) {
          val consent =
            MeetingConsentLambda(
              vm,
              googleConsent,
              scope,
              snackbar,
              context,
            )
          val request =
            AuthorizationRequest.builder()
              .setRequestedScopes(listOf(Scope("https://www.googleapis.com/auth/drive.file")))
              .build()
          Identity.getAuthorizationClient(context)
            .authorize(request)
            .addOnSuccessListener { result -> consent(result) }
            .addOnFailureListener { e -> consent(e) }
        } else {
          // Without direct upload, the Drive export runs as a coroutine in the given scope and
          // receives the snackbar.
          scope.launch {
            exportToGoogleDrive(context, snackbar, vm)
          }
        }
      else -> {
        val meeting = vm.meeting.value ?: return
        vm.launchExport(AudioImportStep(target, vm, meeting, null))
      }
    }
  }
}
