/*
 * Turns a meeting-opening callback into a no-argument click handler that opens one appearance's
 * meeting.
 */
package com.syvilin.app.ui.people

import com.syvilin.core.people.People.Appearance

internal fun openMeetingClick(onOpenMeeting: (String) -> Unit, appearance: Appearance): () -> Unit =
    { onOpenMeeting(appearance.meetingId) }
