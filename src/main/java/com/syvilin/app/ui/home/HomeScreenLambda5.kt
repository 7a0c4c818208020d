package com.syvilin.app.ui.home

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

// Creates the initial int state, clamped to 0..4 for classId 0 and to 0..3 otherwise.
class HomeScreenLambda5(val int: Int, val classId: Int) : Function0<MutableIntState> {

    override operator fun invoke(): MutableIntState {
        when (classId) {
            // A start value of 7 becomes 4 here and 3 in the other branch; -2 becomes 0 in both.
            0 -> return mutableIntStateOf(int.coerceIn(0, 0x4))
            else -> return mutableIntStateOf(int.coerceIn(0, 0x3))
        }
    }
}
