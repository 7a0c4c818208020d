/*
 * Two-argument callback that writes a picked meeting type and its text into the two MutableState
 * holders it was built with, so anything reading those states recomposes.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.MutableState
import com.syvilin.app.ui.schedule.REMINDERS
import com.syvilin.core.ai.MeetingType

internal class AutoBackupTypeLambda(
    private val type: MutableState<MeetingType>,
    private val text: MutableState<String>,
) : Function2<MeetingType, String, Unit> {
    override fun invoke(meetingType: MeetingType, s: String) {
        val list = REMINDERS
        type.value = meetingType
        text.value = s
    }
}
