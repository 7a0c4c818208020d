/*
 * Turns the meetings stream into a state flow of action items and keeps owner and show-done filter
 * values beside it, but does not apply those filters to the items here.
 */
package com.syvilin.app.ui.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syvilin.app.AppContainer
import com.syvilin.core.tasks.ActionItems

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class TasksViewModel(val container: AppContainer) : ViewModel() {

    /**
     * Stays an empty list until meetings first emit, and stops collecting five seconds after the
     * last subscriber leaves.
     */
    val items = container.meetings.meetings
        .map { ActionItems.all(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Owner filter (null = everyone). */
    val owner = MutableStateFlow<String?>(null)
    /** Whether completed items are shown too (default: open only). */
    val showDone = MutableStateFlow(false)

    fun setOwner(o: String?) { owner.value = o }

    fun setShowDone(show: Boolean) { showDone.value = show }
}
