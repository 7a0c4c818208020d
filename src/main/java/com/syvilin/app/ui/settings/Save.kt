package com.syvilin.app.ui.settings

import com.syvilin.core.ai.ProviderId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsViewModel.saveProvider(id: ProviderId, draft: ProviderDraft) {
    withContext(Dispatchers.IO) { saveSecret(id, draft) }
    container.settingsStore.update { it.withProvider(id) { toSettings(draft) } }
    setStatus(id, ProviderStatus.Ok("Saved"))
}
