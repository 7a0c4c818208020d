/*
 * Click callback with two modes. classId 0 applies a settings update built from the payload list,
 * only when enabled. Any other id either clears an open settings page or runs the target callback.
 */
package com.syvilin.app.ui.setup

import androidx.compose.runtime.MutableState
import com.syvilin.app.AppContainerLambda13
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.settings.SettingsViewModel

/**
 * Lambda class for `SetupScreen`.
 */
internal class SetupScreenLambda8(
    private val classId: Int,
    private val target: Any?, private val payload: Any?,
    private val enabled: Boolean
) : Function0<Unit> {
  override fun invoke() {
    when (classId) {
      0 -> if (enabled) {
        (target as SettingsViewModel).update(AppContainerLambda13(1, payload as ArrayList<*>))
      }
      else -> {
        // Closes an open settings page first, otherwise runs the callback.
        @Suppress("UNCHECKED_CAST")
        val page = payload as MutableState<SettingsPage?>
        // When enabled is true the callback runs even while a page is open.
        if (page.value != null && !enabled) {
          page.value = null
        } else {
          (target as Function0<*>).invoke()
        }
      }
    }
  }
}
