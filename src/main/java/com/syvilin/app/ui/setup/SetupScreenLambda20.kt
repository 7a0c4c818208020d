package com.syvilin.app.ui.setup

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderId

/**
 * Indices 0 and 2 both set cleanupProvider and 1 sets summaryProvider. Index 3 and any other set
 * transcriptionProvider.
 */
class SetupScreenLambda20(private val id: ProviderId, private val classId: Int) : Function1<AppSettings, AppSettings> {
    override fun invoke(p0: AppSettings): AppSettings {
        val s = p0
        return when (classId) {
            0 -> s.copy(cleanupProvider = id)
            1 -> s.copy(summaryProvider = id)
            2 -> s.copy(cleanupProvider = id)
            3 -> s.copy(transcriptionProvider = id)
            else -> s.copy(transcriptionProvider = id)
        }
    }
}
