/*
 * Renders one of many small pieces of screen content, chosen by classId, and binds each to a
 * single shared MutableState. Compose calls invoke with the composer and change flags, which are
 * passed on to the content lambda, so only the branch for this instance's classId is drawn. Some
 * branches only read the state to pick text, icons or tint. Others write to it from click or edit
 * handlers, and the caller holding the same state sees the change on its next recomposition. What
 * the state must hold depends on the branch: a RecordingState, AskScope, Boolean, String, Meeting,
 * LocalDate or SettingsPage.
 */
package com.syvilin.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FiberManualRecord
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.ui.meeting.ComposableSingletonsMeetingScreenKt
import com.syvilin.app.ui.notes.ComposableSingletonsNoteScreenKt
import com.syvilin.app.ui.projects.ComposableSingletonsProjectScreensKt
import com.syvilin.app.ui.recording.ComposableSingletonsRecordingScreenKt
import com.syvilin.app.ui.schedule.ComposableSingletonsScheduleEditScreenKt
import com.syvilin.app.ui.schedule.ComposableSingletonsScheduleTabKt
import com.syvilin.app.ui.settings.ComposableSingletonsDataSectionsKt
import com.syvilin.app.ui.settings.ComposableSingletonsFormatSectionsKt
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.core.ask.AskScope
import com.syvilin.core.model.Meeting
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Composable slot content shared by several screens; [classId] selects the slot and
 * [recording] is the state that slot reads or updates.
 */
class HomeScreenLambda(
    private val recording: MutableState<Any?>,
    private val classId: Int
) : Function2<Composer, Int, Unit> {

    /**
     * The when runs again on each composition, so every branch reads recording.value afresh and
     * its text or icon follows the latest value.
     */
    private val content: @Composable () -> Unit = {
        val _recording = recording
        when (classId) {
            // The `is` test accepts any value, so anything that is not Idle, null included, shows
            // "Recording…".
            0 -> Text(
                text = if (_recording.value is RecordingState.Idle) "Record meeting" else "Recording…"
            )
            // The state must hold an AskScope here, and its active flag picks the narrower prompt.
            1 -> Text(
                text = if ((_recording.value as AskScope).active) "Ask about these meetings…" else "Ask across all meetings…"
            )
            // The badge content comes from ComposableSingletonsHomeScreenKt.lambda1. The icon
            // follows the same Idle rule as slot 3.
            2 -> BadgedBox(
                badge = ComposableSingletonsHomeScreenKt.lambda1,
                content = {
                    Icon(
                        imageVector = if (_recording.value is RecordingState.Idle) Icons.Filled.Mic else Icons.Filled.FiberManualRecord,
                        contentDescription = null,
                    )
                },
            )
            3 -> Icon(
                imageVector = if (_recording.value is RecordingState.Idle) Icons.Filled.Mic else Icons.Filled.FiberManualRecord,
                contentDescription = null,
            )
            // Writing false to the shared Boolean is this button's only effect. Slots 6, 11, 15,
            // 17, 18 and 21 to 25 do the same and differ only in their label content.
            4 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsMeetingScreenKt.lambda5,
            )
            // The state must hold a String. Each edit writes the whole new text back, and the
            // field shows only what the state holds, so without that write typing would not
            // appear.
            5 -> OutlinedTextField(
                value = _recording.value as String,
                onValueChange = {
                    _recording.value = it
                },
                readOnly = false,
                isError = false,
                singleLine = true,
            )
            6 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsMeetingScreenKt.lambda7,
            )
            // True shows the Pause icon and false shows PlayArrow. The content description follows
            // the same flag.
            7 -> Icon(
                imageVector = if ((_recording.value as Boolean)) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if ((_recording.value as Boolean)) "Pause" else "Play",
            )
            // This slot uses the same String binding as slot 5, but it fills the width and allows
            // several lines.
            8 -> OutlinedTextField(
                value = _recording.value as String,
                onValueChange = {
                    _recording.value = it
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = false,
                isError = false,
                singleLine = false,
            )
            // True shows "Listening…" and false shows "Note".
            9 -> Text(
                text = if ((_recording.value as Boolean)) "Listening…" else "Note"
            )
            // While the flag is true, the icon turns to Stop and takes the theme's error color.
            // Otherwise it shows Mic in onSurface.
            10 -> Icon(
                imageVector = if ((_recording.value as Boolean)) Icons.Filled.Stop else Icons.Filled.Mic,
                contentDescription = if ((_recording.value as Boolean)) "Stop dictation" else "Dictate",
                tint = if ((_recording.value as Boolean)) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
            11 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsNoteScreenKt.lambda12,
            )
            // This is the only slot that writes true rather than false. Its text and icon come
            // from ComposableSingletonsProjectScreensKt.
            12 -> ExtendedFloatingActionButton(
                text = ComposableSingletonsProjectScreensKt.lambda3,
                icon = ComposableSingletonsProjectScreensKt.lambda4,
                onClick = {
                    _recording.value = true
                },
            )
            // Only the exact id "weekly-recap" shows Stop and "Stop reading". Null or any other
            // string, such as "daily", shows VolumeUp and "Read aloud".
            13 -> Icon(
                imageVector = if ((_recording.value as String?) != "weekly-recap") Icons.Filled.VolumeUp else Icons.Filled.Stop,
                contentDescription = if ((_recording.value as String?) != "weekly-recap") "Read aloud" else "Stop reading",
            )
            // A null Meeting falls back to the fixed title "Recording".
            14 -> Text(
                text = (_recording.value as Meeting?)?.title ?: "Recording"
            )
            15 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsRecordingScreenKt.lambda5,
            )
            // The hint text and the input field are stacked 8dp apart and aligned to the start.
            16 -> Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "This moment gets extra weight in the notes and summary. Add a few words if you like.",
                    style = MaterialTheme.typography.bodySmall,
                )
                // This field uses the same single-line String binding as slot 5 and adds a
                // placeholder from ComposableSingletonsRecordingScreenKt.
                OutlinedTextField(
                    value = _recording.value as String,
                    onValueChange = {
                        _recording.value = it
                    },
                    readOnly = false,
                    placeholder = ComposableSingletonsRecordingScreenKt.lambda6,
                    isError = false,
                    singleLine = true,
                )
            }
            17 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsScheduleEditScreenKt.lambda17,
            )
            18 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsScheduleEditScreenKt.lambda19,
            )
            // Only "from" gives "Starts at". Null or any other string gives "Ends at".
            19 -> Text(
                text = if ((_recording.value as String?) != "from") "Ends at" else "Starts at"
            )
            20 -> run {
                // Copying the value into a local lets the null check smart-cast it for the format
                // call.
                val value: LocalDate? = (_recording.value as LocalDate?)
                // The pattern prints an abbreviated weekday, the day without a leading zero, an
                // abbreviated month and a four-digit year. Because ofPattern is given no locale,
                // the names follow the default locale.
                Text(
                    text = if (value != null) "After " + value.format(DateTimeFormatter.ofPattern("EEE d MMM yyyy")) else "On a date…"
                )
            }
            21 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsScheduleEditScreenKt.lambda10,
            )
            22 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsScheduleEditScreenKt.lambda14,
            )
            23 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsScheduleTabKt.lambda6,
            )
            24 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsDataSectionsKt.lambda2,
            )
            25 -> TextButton(
                onClick = {
                    _recording.value = false
                },
                content = ComposableSingletonsFormatSectionsKt.lambda3,
            )
            // Slot 26 draws the key icon alone, and slot 27 wraps the same icon in a button.
            26 -> ShowKeyIcon()
            // The state must hold a Boolean. Each click flips it, so true becomes false and the
            // icon switches from VisibilityOff to Visibility.
            27 -> IconButton(
                onClick = {
                    _recording.value = !(_recording.value as Boolean)
                },
                content = {
                    ShowKeyIcon()
                },
            )
            else -> Text(
                text = (_recording.value as SettingsPage?)?.title ?: "Settings"
            )
        }
    }

    // A compiled composable lambda takes the composer and the change flags as its two arguments.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    /**
     * This reads recording itself rather than the _recording local, but both refer to the same
     * state object. True shows VisibilityOff.
     */
    @Composable
    private fun ShowKeyIcon() {
        // The content description stays "Show key" in both states, and only the icon changes.
        Icon(
            imageVector = if ((recording.value as Boolean)) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = "Show key",
        )
    }
}
