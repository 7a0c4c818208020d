/*
 * Shows a meeting type's label for a format chip; every classId, known or not, renders the same
 * Text.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.core.ai.MeetingType

/**
 * Label of a standard format chip.
 */
@Composable
internal fun FormatRowTypeLabel(type: MeetingType, classId: Int) {
    when (classId) {
        0 -> Text(type.label)
        1 -> Text(type.label)
        2 -> Text(type.label)
        else -> Text(type.label)
    }
}
