package com.syvilin.app.ui.settings

import androidx.compose.runtime.MutableState
import com.syvilin.core.ai.ProviderId

/** Marks the request as started, then loads the provider's models or voices for the current draft. */
class ListVoicesAction(
  private val vm: SettingsViewModel,
  private val id: ProviderId,
  private val requested: MutableState<Boolean>,
  private val draft: MutableState<ProviderDraft>,
  private val listModels: Boolean,
) : () -> Unit {
  /**
   * draft.value is read at invoke time, so the request uses the draft as currently edited. The
   * requested flag is set before loading starts.
   */
  override fun invoke() {
    requested.value = true
    if (listModels) {
      vm.listModels(id, draft.value)
    } else {
      vm.listVoices(id, draft.value)
    }
  }
}
