/*
 * Shows a tool item's title as text in the caller's chosen color.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun ToolItemText(
        title: String,
        color: Color,
) {
    Text(title, color = color)
}
