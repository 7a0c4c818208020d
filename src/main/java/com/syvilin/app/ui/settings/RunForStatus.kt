package com.syvilin.app.ui.settings

import com.syvilin.core.ai.ProviderId
import java.util.concurrent.CancellationException

internal suspend fun SettingsViewModel.reportStatus(id: ProviderId, block: suspend () -> ProviderStatus) {
    val result = try {
        block()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        ProviderStatus.Failed(e.message ?: "Failed")
    }
    setStatus(id, result)
}
