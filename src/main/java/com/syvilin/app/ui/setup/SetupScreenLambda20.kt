package com.syvilin.app.ui.setup

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderId

/**
 * Indices 0 and 2 both set chatProvider and 1 sets fastChatProvider. Index 3 and any other set
 * sttProvider.
 */
class SetupScreenLambda20(private val id: ProviderId, private val classId: Int) : Function1<AppSettings, AppSettings> {
    override fun invoke(p0: AppSettings): AppSettings {
        val s = p0
        return when (classId) {
            0 -> s.copy(chatProvider = id)
            1 -> s.copy(fastChatProvider = id)
            2 -> s.copy(chatProvider = id)
            3 -> s.copy(sttProvider = id)
            else -> s.copy(sttProvider = id)
        }
    }
}
