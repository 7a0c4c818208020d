package com.syvilin.app.ui.setup

import androidx.compose.runtime.MutableState
import com.syvilin.app.ui.settings.ProviderDraft
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.settings.reportStatus
import com.syvilin.app.ui.settings.saveProvider
import com.syvilin.app.ui.settings.testProvider
import com.syvilin.core.ai.ProviderId

/**
 * Lambda class for `SetupScreen`.
 */
internal class SetupScreenLambda27(
    private val viewModel: SettingsViewModel,
    private val providerId: ProviderId,
    private val state: MutableState<Any?>,
    private val classId: Int
) : Function0<Unit> {
  override fun invoke() {
    when (classId) {
      0 -> {
        // Save the stored draft, with the typed key if one was entered, then test it.
        var draft = viewModel.draftFor(providerId)
        val key = state.value as String
        // A blank entry leaves the stored draft's first field as is; a non-blank one is trimmed
        // before it goes into the draft.
        if (!key.isBlank()) {
          draft = draft.copy(key.trim())
        }
        // The save ends before the test starts, so the test's result is the status that stays. The
        // test gets the same local draft directly instead of reading back what was saved.
        viewModel.runForStatus(providerId) { viewModel.saveProvider(providerId, draft); viewModel.reportStatus(providerId) { viewModel.testProvider(providerId, draft) } }
      }
      1 -> {
        // Save the draft held in state, then test it (classId 2), so the test's result is the status that stays.
        val draft = state.value as ProviderDraft
        viewModel.runForStatus(providerId) { viewModel.saveProvider(providerId, draft); SetupScreenLambda27(viewModel, providerId, state, 2)() }
      }
      else -> {
        // Any classId other than 0 and 1 tests the draft held in state without saving it.
        val draft = state.value as ProviderDraft
        viewModel.runForStatus(providerId) { viewModel.reportStatus(providerId) { viewModel.testProvider(providerId, draft) } }
      }
    }
  }
}
