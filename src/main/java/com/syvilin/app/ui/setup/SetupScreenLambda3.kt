/*
 * Click callback for setup actions, dispatched on classId. Ids below 6 work through the view
 * model: a settings update, export tests, deleting diarization models, or reading the signing
 * fingerprint. Ids from 6 up finish setup through setupScreenFinish. The two public constructors
 * fill separate fields, so each branch uses only the fields its constructor supplied.
 */
package com.syvilin.app.ui.setup

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.syvilin.app.AppContainer
import com.syvilin.app.hexByte
import com.syvilin.app.export.ExportTarget
import com.syvilin.app.speech.ModelCatalog
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.HttpKtExternalSyntheticLambda2
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope

/**
 * Lambda class for `SetupScreen`.
 */
internal class SetupScreenLambda3 private constructor(
    private val model: SettingsViewModel?,
    private val scope: CoroutineScope?,
    private val container: AppContainer?,
    private val onDone: (() -> Unit)?,
    private val classId: Int,
) : Function0<Any?> {
  constructor(viewModel: SettingsViewModel, classId: Int) : this(viewModel, null, null, null, classId)

  /** The Done buttons of setup; their classIds come after the view-model ones (0 and 1 finish, any other also records). */
  constructor(scope: CoroutineScope, container: AppContainer, onDone: () -> Unit, classId: Int) :
      this(null, scope, container, onDone, classId + 6)

  /**
   * Throws NullPointerException when built by the Done-button constructor, so only view-model
   * branches may read it.
   */
  private val viewModel: SettingsViewModel get() = model!!

  @Suppress("DEPRECATION", "UNCHECKED_CAST")
  override fun invoke(): Any? {
    when (classId) {
      0 -> viewModel.update(HttpKtExternalSyntheticLambda2(9) as (AppSettings) -> AppSettings)
      1 -> viewModel.testExport(ExportTarget.NOTION)
      2 -> viewModel.testExport(ExportTarget.AFFINE)
      3 -> viewModel.testExport(ExportTarget.CALDAV)
      4 -> {
        // Deletes every model in ModelCatalog.diarization, one call per model in list order.
        for (model in ModelCatalog.diarization) {
          viewModel.deleteModel(model)
        }
      }
      // Branches 6 and 7 finish without recording; every later classId also asks for a recording.
      6 -> setupScreenFinish(scope!!, container!!, onDone!!, false)
      7 -> setupScreenFinish(scope!!, container!!, onDone!!, false)
      in 8..Int.MAX_VALUE -> setupScreenFinish(scope!!, container!!, onDone!!, true)
      else -> {
        // SHA-1 fingerprint of the app's signing certificate, or null when unavailable.
        val context = viewModel.container.exporter.context
        // Any exception in the lookup becomes a failed Result, so getOrNull yields null instead of
        // throwing.
        val fingerprint = runCatching {
          val packageManager = context.packageManager
          val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
          } else {
            packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
          }
          // runCatching is inline, so these returns leave invoke itself with null, not just the
          // lambda.
          if (signers == null) return null
          val signature = signers.firstOrNull() ?: return null
          val bytes = signature.toByteArray() ?: return null
          // Hashes the first signer's certificate bytes and joins each digest byte, formatted by
          // hexByte, with colons.
          MessageDigest.getInstance("SHA-1").digest(bytes).joinToString(":", transform = hexByte)
        }
        return fingerprint.getOrNull()
      }
    }
    return Unit
  }
}
