/*
 * Draws one piece of a custom format's chip or its delete dialog, chosen by classId. Every piece
 * names the format, so the chip, its actions and the dialog all refer to the same entry.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.core.ai.CustomFormat

/**
 * Pieces of a custom format chip: its name, the edit and delete icons, and the
 * delete confirmation title.
 */
@Composable
internal fun FormatRowFormatItem(format: CustomFormat, classId: Int) {
    // Ids 0 and 1 both give the bare name. Any id above 3, or below 0, gives the confirmation
    // title.
    when (classId) {
        0 -> Text(format.name)
        1 -> Text(format.name)
        2 -> Icon(
            imageVector = Icons.Default.Edit, contentDescription = "Edit ${format.name}",
        )

        3 -> Icon(
            imageVector = Icons.Default.Delete, contentDescription = "Delete ${format.name}",
        )

        else -> Text("Delete \u201c${format.name}\u201d?")
    }
}
