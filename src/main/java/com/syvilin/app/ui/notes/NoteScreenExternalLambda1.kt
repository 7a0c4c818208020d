/*
 * Writes a fixed value into the captured state, chosen by flags: null, true, false or, for flags
 * 26 to 28, one of the String tags "date", "from" and "to". Flags 4, 5, 22 and 23 instead hand the
 * state and a Boolean to functions in other files.
 */
package com.syvilin.app.ui.notes

import androidx.compose.runtime.MutableState
import com.syvilin.app.ui.schedule.ScheduleEditScreenKt
import kotlin.UnsignedKt

/** External click handlers — each captures one mutable state var. */
class NoteScreenExternalLambda1(
    val onClick: MutableState<Any?>,
    val flags: Int
) : () -> Unit {

    override fun invoke() {
        // Callers choose the effect only by number, and several numbers share one effect.
        // NoteScreenTrailingActions passes 6 to set aiMenu to true and 7 to set it to false.
        when (flags) {
0 -> {
onClick.value = null
}

1 -> {
onClick.value = true
}

2 -> {
onClick.value = true
}

3 -> {
onClick.value = false
}

4 -> UnsignedKt.`ProjectChip$lambda$2`(onClick, true)
5 -> UnsignedKt.`ProjectChip$lambda$2`(onClick, false)
6 -> {
onClick.value = true
}

7 -> {
onClick.value = false
}

8 -> {
onClick.value = null
}

9 -> {
onClick.value = false
}

10 -> {
onClick.value = false
}

11 -> {
onClick.value = true
}

12 -> {
onClick.value = true
}

13 -> {
onClick.value = true
}

14 -> {
onClick.value = null
}

15 -> {
onClick.value = null
}

16 -> {
onClick.value = true
}

17 -> {
onClick.value = false
}

18 -> {
onClick.value = false
}

19 -> {
onClick.value = null
}

20 -> {
onClick.value = null
}

21 -> {
onClick.value = null
}

22 -> ScheduleEditScreenKt.`FormatPicker$lambda$82`(onClick, true)
23 -> ScheduleEditScreenKt.`FormatPicker$lambda$82`(onClick, false)
24 -> {
ScheduleEditScreenKt.REMINDERS
onClick.value = null
}

25 -> {
ScheduleEditScreenKt.REMINDERS
onClick.value = null
}

26 -> {
ScheduleEditScreenKt.REMINDERS
onClick.value = "date"
}

27 -> {
ScheduleEditScreenKt.REMINDERS
onClick.value = "from"
}

28 -> {
ScheduleEditScreenKt.REMINDERS
onClick.value = "to"
}

            else -> {
ScheduleEditScreenKt.REMINDERS
onClick.value = true
}

        }
    }
}
