/*
 * Exposes the people directory, rebuilt on the default dispatcher whenever meetings or voice
 * profiles change, and lets the UI toggle an action item's done flag. The directory stays shared
 * for five seconds after the last collector leaves and starts as an empty list.
 */
package com.syvilin.app.ui.people

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.core.people.People
import com.syvilin.core.tasks.ActionItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PeopleViewModel(val container: AppContainer) : ViewModel() {

    /** People directory built from meetings and voice profiles. */
    val people: StateFlow<List<People.Person>> =
        combine(container.meetings.meetings, container.voices.profiles) { meetings, profiles ->
            People.directory(meetings, profiles)
        }.flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Marks a tracked action item done or open. */
    fun setDone(t: ActionItems.Tracked, done: Boolean) {
        viewModelScope.launch {
            // Only the item whose id matches changes; a meeting with no insights is written back
            // with insights still null.
            container.meetings.update(t.meetingId) { m ->
                m.copy(insights = m.insights?.let { ins ->
                    ins.copy(actionItems = ins.actionItems.map {
                        if (it.id == t.item.id) it.copy(done = done) else it
                    })
                })
            }
        }
    }
}
