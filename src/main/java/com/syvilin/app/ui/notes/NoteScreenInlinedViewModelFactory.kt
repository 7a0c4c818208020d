/*
 * Builds a view model for the captured id from the app container: NoteViewModel for flags 0,
 * MeetingViewModel for 1 and ScheduleEditViewModel for any other value. The CreationExtras
 * argument is not read.
 */
package com.syvilin.app.ui.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import com.syvilin.app.AppContainer
import com.syvilin.app.ui.meeting.MeetingViewModel
import com.syvilin.app.ui.schedule.ScheduleEditViewModel

/** View-model initializers that take the app container and an id. */
class NoteScreenInlinedViewModelFactory(
    val container: AppContainer,
    val noteId: String,
    val flags: Int
) : (CreationExtras) -> ViewModel {
    override fun invoke(extras: CreationExtras): ViewModel {
        return when (flags) {
            0 -> NoteViewModel(container, noteId,)
            1 -> MeetingViewModel(container, noteId,)
            else -> ScheduleEditViewModel(container, noteId,)
        }

    }
}
