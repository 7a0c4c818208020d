package com.syvilin.app.ui.settings

import com.syvilin.core.ai.ProviderId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SettingsViewModel.save(id: ProviderId, draft: ProviderDraft) {
    withContext(Dispatchers.IO) { saveSecret(id, draft) }
    container.settingsStore.update { it.updateProvider(id, draft) }
    setStatus(id, ProviderStatus.Ok("Saved"))
}
