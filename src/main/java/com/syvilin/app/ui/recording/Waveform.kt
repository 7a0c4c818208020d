package com.syvilin.app.ui.recording

import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * The input level over the last six seconds as a row of bars, newest on the right. Sampling
 * stops while [active] is false (paused), so the bars hold still.
 */
@Composable
internal fun Waveform(level: Float, active: Boolean, modifier: Modifier = Modifier) {
    val bars = remember { mutableStateListOf<Float>() }
    val latest = rememberUpdatedState(level)
    LaunchedEffect(active) {
        if (active) WaveformSampler(bars, latest).run()
    }
    val color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    Canvas(modifier) {
        val slot = size.width / 60
        val barWidth = slot * 0.6f
        // Silence still draws a short bar so the row stays visible.
        bars.forEachIndexed { i, value ->
            val h = (size.height * value).coerceAtLeast(barWidth)
            val x = size.width - (bars.size - i) * slot
            drawRoundRect(
                color,
                topLeft = Offset(x, (size.height - h) / 2),
                size = Size(barWidth, h),
                cornerRadius = CornerRadius(barWidth / 2),
            )
        }
    }
}
