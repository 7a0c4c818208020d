/*
 * Wraps a meeting's open callback as a no-argument action that passes that meeting's id.
 */
package com.syvilin.app.ui.recap

import com.syvilin.core.model.Meeting

private class OpenMeetingClick(
    private val onOpenMeeting: (String) -> Unit,
    private val meeting: Meeting,
) : () -> Unit {
    override fun invoke() {
        onOpenMeeting(meeting.id)
    }
}
