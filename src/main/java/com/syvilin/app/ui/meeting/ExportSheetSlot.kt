/*
 * Supplies the text and icon shown for an ExportTarget: the label comes straight from the target,
 * while the icon is picked by the target's ordinal position.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Event
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.app.export.ExportTarget

@Composable
internal fun ExportTargetLabel(target: ExportTarget) {
    Text(target.label)
}

@Composable
internal fun ExportTargetIcon(target: ExportTarget) {
    // Icons follow the declaration order of ExportTarget
    val icon = when (target.ordinal) {
        // Matching on ordinal means reordering or inserting ExportTarget constants changes which
        // icon each one gets, and any target past index 4 throws during composition.
        0 -> Icons.Filled.Email
        1 -> Icons.Filled.Description
        2 -> Icons.Filled.Article
        3 -> Icons.Filled.Dashboard
        4 -> Icons.Filled.Event
        else -> throw NoWhenBranchMatchedException()
    }
    Icon(icon, contentDescription = null)
}
