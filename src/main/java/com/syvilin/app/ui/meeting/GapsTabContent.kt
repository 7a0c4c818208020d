/*
 * Builds the gaps tab's controls from one function. classId picks the piece, and the untyped vm
 * and meeting parameters are cast to whatever that piece needs. The top bar calls back into this
 * function with id 1 for its navigation button and passes its title state along, so the title and
 * the add action share one MutableState<String>. The working flag swaps the gaps button for a
 * spinner and turns the add action into a no-op.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syvilin.core.model.Meeting

/**
 * 0: the gaps button, or a spinner while working; 1: the bar's navigation
 * button; otherwise the top bar itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GapsTabContent(classId: Int, vm: Any?, working: Boolean, meeting: Any?) {
    when (classId) {
        0 -> {
            // For id 0 the caller must pass a MeetingViewModel and a Meeting; other types throw
            // ClassCastException.
            val model = vm as MeetingViewModel
            // The button is enabled only when the meeting has transcript segments.
            if (working) CircularProgressIndicator() else Button(
                onClick = model::generateGaps,
                enabled = !(meeting as Meeting).segments.isEmpty(),
                content = { Text("Go through it") },
            )
        }

        1 -> {
            val state = vm as MutableState<String>
            val onAction = meeting as () -> Unit
            // Keyed on state, working and onAction, so the lambda keeps its identity across
            // recompositions until one of them changes.
            val onClick: () -> Unit =
                remember(state, working, onAction) {
                    {
                        // While working is true a tap does nothing; otherwise the shared title
                        // state is reset before onAction runs.
                        if (!working) {
                            state.value = ""
                            onAction()
                        }
                    }
                }
            IconButton(
                onClick = onClick,
                content = { Icon(Icons.Default.Add, contentDescription = "Add calendars") },
            )
        }

        else -> {
            val state = vm as MutableState<String>
            TopAppBar(
                title = { Text(state.value) },
                navigationIcon = { GapsTabContent(1, state, working, meeting) },
            )
        }
    }
}
