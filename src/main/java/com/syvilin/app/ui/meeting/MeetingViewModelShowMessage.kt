/*
 * Sends text to the view model's messages from a launched coroutine, returning at once.
 */
package com.syvilin.app.ui.meeting

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun MeetingViewModel.showMessage(text: String) {
    viewModelScope.launch { _messages.send(text) }
}
