/*
 * Renders the format editor's Save button, enabled only while canSave is true. A click runs a
 * kind-0 FormatEditorAction, which builds a CustomFormat from the editor's state and hands it to
 * onSave.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.FormatSection

internal class FormatEditorBody(
    private val name: MutableState<String>,
    private val initial: CustomFormat,
    private val onSave: (CustomFormat) -> Unit,
    private val canSave: Boolean,
    private val focus: MutableState<String>,
    private val sections: SnapshotStateList<FormatSection>,
    private val words: MutableState<String>,
) {
    @Composable

    operator fun invoke() {
        TextButton(
            onClick = remember(onSave, initial) {
                FormatEditorAction(onSave, sections, initial, name, focus, words, 0)
            },
            enabled = canSave,
        ) { Text("Save") }
    }
}
