/*
 * Animates the shared hold bar back to zero using Animatable's default spring animation.
 */
package com.syvilin.app.ui.recording

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class ResetProgress(
    private val progress: Animatable<Float, AnimationVector1D>,
) {
    suspend fun run() {
        progress.animateTo(0f)
    }
}
