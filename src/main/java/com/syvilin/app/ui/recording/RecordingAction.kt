/*
 * Holds an Int and, when invoked, hands it to a target whose kind classId picks: a function, an
 * int state, a state, a settings update, or a snapshot list.
 */
package com.syvilin.app.ui.recording

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.syvilin.app.ui.settings.SettingsViewModel

private class RecordingAction(
    private val value: Int,
    private val classId: Int,
    private val target: Any,
) : Function0<Unit> {
    constructor(value: Int, state: MutableState<Int>, classId: Int): this(value, classId, state as Any)

    // classId selects which target type receives the value.
    override fun invoke() {
        when (classId) {
            0 -> (target as (Int) -> Unit).invoke(value)
            1 -> (target as MutableIntState).intValue = value
            2 -> (target as MutableState<Int>).value = value
            // With classId 3 the value becomes defaultRecordingReminderMin on a copy of the
            // settings. Any id above 3 removes the list element at index value.
            3 -> (target as SettingsViewModel).update { s -> s.copy(defaultRecordingReminderMin = value) }
            else -> (target as SnapshotStateList<*>).removeAt(value)
        }
    }
}
