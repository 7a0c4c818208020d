/*
 * Animates the hold bar from its current value to full, then fires the stop once: a LongPress
 * haptic followed by onStop, guarded by the shared stopped flag.
 */
package com.syvilin.app.ui.recording

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class HoldProgress(
    private val progress: Animatable<Float, AnimationVector1D>,
    private val haptics: HapticFeedback,
    private val onStop: () -> Unit,
    private val stopped: MutableState<Boolean>,
) {
    suspend fun run() {
        // The linear tween always lasts 900 ms, so a bar starting at 0.4 covers the remaining
        // distance in that same time. Cancelling the coroutine here skips the stop entirely.
        progress.animateTo(1f, tween(900, easing = LinearEasing))
        // Full hold → stop. The `stopped` guard ensures a racing trigger can
        // never action the same hold twice.
        if (!stopped.value) {
            stopped.value = true
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onStop()
        }
    }
}
