/*
 * Starts a view of the provider's key URL; classId 0 swallows any failure from startActivity
 * through runCatching, while other ids let it reach the caller.
 */
package com.syvilin.app.ui.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.syvilin.core.ai.ProviderId

/**
 * Opens the provider's API key page in a browser.
 *
 * Lambda class for `SetupScreen`.
 */
internal class SetupScreenLambda28(private val context: Context, private val providerId: ProviderId, private val classId: Int) :
    Function0<Unit> {
  override fun invoke() {
    if (classId == 0) {
      runCatching {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(providerId.keyUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      }
    } else {
      // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(providerId.keyUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }
}
