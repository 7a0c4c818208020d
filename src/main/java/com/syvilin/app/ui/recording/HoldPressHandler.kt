/*
 * Runs one press of the hold-to-stop control: it hides the hint, starts a HoldProgress fill and
 * waits for the pointer to lift. A release before the bar is full cancels the fill, shows the hint
 * again and drains the bar with ResetProgress.
 */
package com.syvilin.app.ui.recording

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HoldPressHandler(
    private val scope: CoroutineScope,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val hint: MutableState<Boolean>,
    private val haptics: HapticFeedback,
    private val onStop: () -> Unit,
    private val stopped: MutableState<Boolean>,
) {
    suspend fun handle(press: PressGestureScope, offset: Offset) {
        hint.value = false
        // The fill is launched in the outer scope, so it keeps running while tryAwaitRelease
        // suspends this gesture.
        val fill = scope.launch {
            HoldProgress(progress, haptics, onStop, stopped).run()
        }
        press.tryAwaitRelease()

        if (progress.value < 1f) {
            // Released early (or cancelled): no stop, no haptic. Drain the bar.
            fill.cancel()
            hint.value = true
            scope.launch {
                ResetProgress(progress).run()
            }
        }
    }
}
