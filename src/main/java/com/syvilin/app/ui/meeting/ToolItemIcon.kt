/*
 * Draws a tool item's icon, decorative only since it has no content description.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
internal fun ToolItemIcon(
        icon: ImageVector,
        danger: Boolean,
        color: Color,
) {
    // The passed color tints only dangerous items; others use the theme's onSurfaceVariant.
    Icon(
            icon,
            contentDescription = null,
            tint = if (danger) color
            else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
