package com.syvilin.app.ui.recording

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * A stop button that must be held for 900 ms, so a stray tap never ends a meeting. The ring fills
 * while held and drains on an early release, which also shows the hint. Accessibility services get
 * a plain click action instead of the hold.
 */
@Composable
internal fun HoldToStop(onStop: () -> Unit, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val progress = remember { Animatable(0f) }
    val hint = remember { mutableStateOf(false) }
    val stopped = remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current
    // The gesture keeps running across recompositions (the screen recomposes several times a
    // second), so it reads the latest onStop instead of restarting on a new lambda.
    val currentOnStop = rememberUpdatedState(onStop)
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(
            Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.errorContainer)
                .semantics {
                    role = Role.Button
                    onClick("Stop and write the notes") {
                        // The flag makes the haptic and onStop fire once, as for a full hold.
                        if (!stopped.value) {
                            stopped.value = true
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            currentOnStop.value()
                        }
                        true
                    }
                }
                .pointerInput(Unit) {
                    HoldToStopGestures(scope, progress, hint, haptics, { currentOnStop.value() }, stopped).detect(this)
                },
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                progress = { progress.value },
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.error,
                trackColor = Color.Transparent,
            )
            Icon(Icons.Filled.Stop, contentDescription = null, tint = MaterialTheme.colorScheme.onErrorContainer)
        }
        Text(
            if (hint.value) "Keep holding to stop" else "Hold to stop",
            style = MaterialTheme.typography.labelMedium,
            color = if (hint.value) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
