/*
 * Runs one view-model action, picked by flags, on the receiver bound into this function reference
 * and cast to the type that flag expects, then returns Unit. Flags 0 to 4 change note or recap
 * state directly, 5 and 6 drive the recorder, and 7 upward act on settings, mostly by launching
 * coroutines.
 */
package com.syvilin.app.ui.notes

import androidx.lifecycle.viewModelScope
import com.syvilin.app.backup.BackupManager
import com.syvilin.app.ui.recap.RecapViewModel
import com.syvilin.app.ui.recording.RecordingViewModel
import com.syvilin.app.ui.recording.`RecordingViewModel$keepRecording$1`
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.settings.`SettingsViewModel$backUpAutomaticallyNow$1`
import com.syvilin.app.ui.settings.`SettingsViewModel$stopMarkdownSync$1`
import com.syvilin.app.ui.settings.`SettingsViewModel$syncMarkdownNow$1`
import com.syvilin.app.ui.settings.`SettingsViewModel$syncTasksNow$1`
import com.syvilin.app.ui.settings.`SettingsViewModel$testVoice$1`
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/** Bound view-model actions for buttons on the note, recap, recording and settings screens. */
class NoteScreenRecapRecordingActions(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    referenceFlags: Int,
    val flags: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, referenceFlags), () -> Any? {

    override fun invoke(): Any? {
        when (flags) {
            0 -> (receiver as NoteViewModel)._result.value = null
            1 -> {
                val recap = receiver as RecapViewModel
                // Going back one week has no lower bound; the recap error is cleared so it does
                // not carry over to the newly chosen week.
                val week = recap.week
                week.value = week.value.minusWeeks(1)
                recap._error.value = null
            }
            2 -> {
                val recap = receiver as RecapViewModel
                val week = recap.week
                // Forward steps stop at thisWeek: a week one before thisWeek moves to thisWeek,
                // while a week equal to thisWeek stays put; the error is cleared either way.
                if (week.value < recap.thisWeek) week.value = week.value.plusWeeks(1)
                recap._error.value = null
            }
            3 -> (receiver as RecapViewModel).write()
            4 -> (receiver as RecapViewModel).write()
            // Flag 5 stops the shared recorder directly; flag 6 launches keepRecording in
            // container.scope and returns without waiting for it.
            5 -> (receiver as RecordingViewModel).container.recorder.stop()
            6 -> {
                val recording = receiver as RecordingViewModel
                recording.container.scope.launch(block = `RecordingViewModel$keepRecording$1`(recording, null))
            }
            7 -> {
                val settingsModel = receiver as SettingsViewModel
                settingsModel.container.scope.launch(block = `SettingsViewModel$backUpAutomaticallyNow$1`(settingsModel, null))
            }
            8 -> {
                val state = (receiver as SettingsViewModel).container.backups._state
                // Flags 8 and 9 both return backups to Idle, but leave a Working state untouched,
                // so a running backup is not shown as finished.
                if (state.value !is BackupManager.State.Working) state.value = BackupManager.State.Idle
            }
            9 -> {
                val state = (receiver as SettingsViewModel).container.backups._state
                if (state.value !is BackupManager.State.Working) state.value = BackupManager.State.Idle
            }
            10 -> {
                val settingsModel = receiver as SettingsViewModel
                settingsModel.container.scope.launch(block = `SettingsViewModel$syncMarkdownNow$1`(settingsModel, null))
            }
            11 -> {
                val settingsModel = receiver as SettingsViewModel
                // The folder is read from the current settings at click time and passed to the
                // stop coroutine as an argument.
                val markdownFolder = settingsModel.settings.value.export.markdownFolder
                settingsModel.container.scope.launch(block = `SettingsViewModel$stopMarkdownSync$1`(settingsModel, markdownFolder, null))
            }
            12 -> {
                val settingsModel = receiver as SettingsViewModel
                settingsModel.container.scope.launch(block = `SettingsViewModel$syncTasksNow$1`(settingsModel, null))
            }
            13 -> {
                val settingsModel = receiver as SettingsViewModel
                // Only flag 13 uses viewModelScope, which is cancelled when this SettingsViewModel
                // is cleared; the other launches go to container.scope.
                settingsModel.viewModelScope.launch(block = `SettingsViewModel$testVoice$1`(settingsModel, null))
            }
            else -> (receiver as SettingsViewModel).container.models.downloadDiarization()
        }
        return Unit
    }
}
