package com.syvilin.app.ui.settings

import com.syvilin.core.ai.ProviderId

internal fun SettingsViewModel.saveSecret(id: ProviderId, draft: ProviderDraft) {
    val secrets = container.secrets
    val stored = secrets.write(id.name, draft.apiKey)
    val configured = secrets._configured
    configured.value = if (stored) configured.value + id else configured.value - id
}
