/*
 * Holds the state for editing one scheduled recording. It starts from the stored schedule matching
 * recordingId, or from a new 30-minute draft. It also lists the custom formats and projects from
 * settings. Save and delete run on viewModelScope and write through settingsStore.update. Each
 * calls done only after its update returns.
 */
package com.syvilin.app.ui.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.calendar.ScheduledRecording.Repeat
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.launch

class ScheduleEditViewModel(val container: AppContainer, recordingId: String) : ViewModel() {
    // A new schedule starts at the next half hour and lasts 30 minutes.
    val initial = container.settings().scheduledRecordings.firstOrNull { it.id == recordingId }
        ?: run {
            // Rounds up to the next half hour: at 10:47, 47 % 30 = 17 and 30 − 17 = 13 minutes,
            // giving 11:00; at exactly 10:30 the step is 30, so it also gives 11:00.
            val start = LocalDateTime.now().withSecond(0).withNano(0)
                .let { it.plusMinutes((30 - it.minute % 30).toLong()) }
            // The local wall-clock times are turned into epoch milliseconds using the device's
            // current zone.
            val zone = ZoneId.systemDefault()
            ScheduledRecording(
                id = UUID.randomUUID().toString(),
                title = "",
                start = start.atZone(zone).toInstant().toEpochMilli(),
                end = start.plusMinutes(30L).atZone(zone).toInstant().toEpochMilli(),
                repeat = Repeat.NONE,
                emptyList(), null, null, null, 0, "", true, null, null
            )
        }
    /**
     * True when no stored schedule has recordingId, meaning initial is the new draft.
     */
    val isNew = container.settings().scheduledRecordings.none { it.id == recordingId }
    val customFormats = container.settings().customFormats
    /**
     * An archived project is still listed when the schedule already uses it, so its current choice
     * stays available.
     */
    val projects = container.settings().projects.filter { !it.archived || it.id == initial.projectId }

    fun save(schedule: ScheduledRecording, done: () -> Unit) {
        viewModelScope.launch {
            // Removing the same id before appending means saving an existing schedule again
            // replaces it rather than adding a second copy.
            container.settingsStore.update { current ->
                current.copy(
                    scheduledRecordings = MeetingPrep.pruned(current.scheduledRecordings).filterNot { it.id == schedule.id } + schedule,
                )
            }
            done()
        }
    }

    fun delete(done: () -> Unit) {
        viewModelScope.launch { scheduleEditDeleteBlock(this@ScheduleEditViewModel, done) }
    }
}

/** The body of [ScheduleEditViewModel.delete]. */
internal suspend fun scheduleEditDeleteBlock(vm: ScheduleEditViewModel, done: () -> Unit) {
    // Deletion goes by initial.id, so a draft that was never saved matches nothing and the list
    // keeps its size.
    vm.container.settingsStore.update { current ->
        current.copy(scheduledRecordings = current.scheduledRecordings.filterNot { it.id == vm.initial.id })
    }
    done()
}
