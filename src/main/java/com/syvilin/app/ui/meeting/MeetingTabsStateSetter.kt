/*
 * Writes its argument into one shared MutableState, and classId only chooses the cast applied
 * first. Most branches require a non-null String. Branches 5 and 18 allow a null String, 19 a
 * nullable Int, 22 a nullable Uri, and 15, 21, 23 and 26 a Boolean. Because the state is typed
 * Any?, the cast is the only check, and a mismatched argument throws before the state changes.
 */
package com.syvilin.app.ui.meeting

import android.net.Uri
import androidx.compose.runtime.MutableState

@Suppress("UNCHECKED_CAST")
class MeetingTabsStateSetter(
    private val state: MutableState<Any?>,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any = when (classId) {
        // A null argument throws here, unlike branches 5 and 18, which can clear the state.
        0 -> { state.value = p1 as String; Unit }
        1 -> { state.value = p1 as String; Unit }
        2 -> { state.value = p1 as String; Unit }
        3 -> { state.value = p1 as String; Unit }
        4 -> { state.value = p1 as String; Unit }
        5 -> { state.value = p1 as String?; Unit }
        6 -> { state.value = p1 as String; Unit }
        7 -> { state.value = p1 as String; Unit }
        8 -> { state.value = p1 as String; Unit }
        9 -> { state.value = p1 as String; Unit }
        10 -> { state.value = p1 as String; Unit }
        11 -> { state.value = p1 as String; Unit }
        12 -> { state.value = p1 as String; Unit }
        13 -> { state.value = p1 as String; Unit }
        14 -> { state.value = p1 as String; Unit }
        // Boolean branch: a String argument, for example, throws ClassCastException.
        15 -> { state.value = p1 as Boolean; Unit }
        16 -> { state.value = p1 as String; Unit }
        17 -> { state.value = p1 as String; Unit }
        18 -> { state.value = p1 as String?; Unit }
        19 -> { state.value = p1 as Int?; Unit }
        20 -> { state.value = p1 as String; Unit }
        21 -> { state.value = p1 as Boolean; Unit }
        // The nullable Uri cast lets a null argument clear a chosen Uri.
        22 -> { state.value = p1 as Uri?; Unit }
        23 -> { state.value = p1 as Boolean; Unit }
        24 -> { state.value = p1 as String; Unit }
        25 -> { state.value = p1 as String; Unit }
        26 -> { state.value = p1 as Boolean; Unit }
        27 -> { state.value = p1 as String; Unit }
        28 -> { state.value = p1 as String; Unit }
        else -> { state.value = p1 as String; Unit }
    }
}
