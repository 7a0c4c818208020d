package com.syvilin.app.ui.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Marks an answer whose generation was stopped before it finished. */
@Composable
fun StoppedLabel() {
    Text("Stopped", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}
