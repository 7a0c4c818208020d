/*
 * Draws one small piece of the format editor, chosen by kind: the dialog title, the read-aloud
 * icon, or a hint for a stored value.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// kind 0: dialog title; 1: read-aloud icon; 2: saved-value hint.
internal class FormatEditorLabel(
    private val isNew: Boolean,
    private val kind: Int,
) {
    @Composable

    operator fun invoke() {
        // isNew serves as the on/off flag for every kind. For the icon, true shows Stop; for the
        // hint, true shows the saved-value text.
        when (kind) {
            0 -> Text(if (isNew) "New summary format" else "Edit format")
            1 -> Icon(
                if (isNew) Icons.Filled.Stop else Icons.Filled.VolumeUp,
                if (isNew) "Stop reading" else "Read aloud",
                modifier = Modifier.size(18.dp),
            )
            else -> Text(if (isNew) "Saved \u00b7 type to replace" else "Not set")
        }
    }
}
