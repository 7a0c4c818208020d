/*
 * Hands this meeting's optional expected speaker count to the pipeline from a launched coroutine.
 */
package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun MeetingViewModel.setExpectedSpeakers(count: Int?) {
    viewModelScope.launch { pipeline.setExpectedSpeakers(meetingId, count) }
}
