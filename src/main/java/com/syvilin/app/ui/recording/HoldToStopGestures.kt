/*
 * Connects pointer input to the hold-to-stop logic. Detect builds a HoldPressHandler from the
 * shared scope, progress, hint, haptics, onStop and stopped state. It then runs detectTapGestures
 * so each press goes to that handler, and it keeps listening until the pointer input coroutine is
 * cancelled.
 */
package com.syvilin.app.ui.recording

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope

internal class HoldToStopGestures(
    private val scope: CoroutineScope,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val hint: MutableState<Boolean>,
    private val haptics: HapticFeedback,
    private val onStop: () -> Unit,
    private val stopped: MutableState<Boolean>,
) {
    suspend fun detect(impl: PointerInputScope) {
        // A single handler is shared by every press seen during this detect call.
        val pressHandler = let {
            HoldPressHandler(
                scope = scope,
                progress = progress,
                hint = hint,
                haptics = haptics,
                onStop = onStop,
                stopped = stopped,
            )
        }
        impl.detectTapGestures(
            onPress = { offset -> pressHandler.handle(this, offset) },
        )
    }
}
