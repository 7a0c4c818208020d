/*
 * Builds the app bar for the recording schedule editor, whose Save action turns the caller's edit
 * state into a ScheduledRecording. On Save it copies the initial recording with the current title,
 * times, repeat rules and other fields, and hands the copy to the view model. Its save callback
 * then checks the audio recording permission before navigating back. The caller owns every
 * MutableState holder and all three validation flags, and this bar only reads them.
 */
package com.syvilin.app.ui.schedule

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.calendar.ScheduledRecording.Repeat
import java.time.LocalDate

/**
 * Save stays disabled while the schedule is in the past, a custom repeat has no days, or the end
 * comes before the start. Title and agenda are trimmed. Custom days are sorted, so {5, 1, 3}
 * becomes [1, 3, 5], and they are dropped unless repeat is CUSTOM. The until date is kept as ISO
 * text, such as 2024-06-30, only for repeating schedules.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScheduleEditTopBar(
    vm: ScheduleEditViewModel,
    initial: ScheduledRecording,
    startMs: Long,
    endMs: Long,
    context: Context,
    onBack: () -> Unit,
    askPermissions: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    isPast: Boolean,
    noCustomDays: Boolean,
    endsBeforeStart: Boolean,
    title: MutableState<String>,
    repeat: MutableState<Repeat>,
    customDays: MutableState<Set<Int>>,
    type: MutableState<MeetingType?>,
    formatId: MutableState<String?>,
    people: MutableState<Int?>,
    remind: MutableState<Int>,
    agenda: MutableState<String>,
    enabled: MutableState<Boolean>,
    projectId: MutableState<String?>,
    untilDate: MutableState<LocalDate?>,
) {
    TopAppBar(
        title = { Text("Schedule recording") },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Back") } },
        actions = {
            TextButton(
                onClick = {
                    val rec = initial.copy(
                        title = title.value.trim(),
                        start = startMs,
                        end = endMs,
                        repeat = repeat.value,
                        days = if (repeat.value == Repeat.CUSTOM) customDays.value.sorted() else emptyList(),
                        type = type.value,
                        formatId = formatId.value,
                        expectedSpeakers = people.value,
                        remindMinutes = remind.value,
                        agenda = agenda.value.trim(),
                        enabled = enabled.value,
                        until = if (repeat.value != Repeat.NONE) untilDate.value?.toString() else null,
                        projectId = projectId.value,
                    )
                    vm.save(rec) {
                        // Ask for the recording permission if it is still missing, then leave the screen
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            // The request is launched without waiting for its result, so onBack
                            // runs whether or not the user grants the permission.
                            askPermissions.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
                        }
                        // Navigation back happens only inside the save callback, so the screen
                        // stays open until vm.save invokes it.
                        onBack()
                    }
                },
                enabled = !isPast && !noCustomDays && !endsBeforeStart,
            ) { Text("Save") }
        },
    )
}
