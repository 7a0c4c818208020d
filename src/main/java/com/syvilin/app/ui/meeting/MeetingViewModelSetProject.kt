/*
 * Passes this meeting's project id, which may be null, to the container's pipeline asynchronously.
 */
package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun MeetingViewModel.setProject(projectId: String?) {
    viewModelScope.launch { container.pipeline.setProject(meetingId, projectId) }
}
