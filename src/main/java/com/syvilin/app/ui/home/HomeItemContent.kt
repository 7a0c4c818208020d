/*
 * Renders one row of the home list: tab 0 indexes into meetings, any other tab into notes. Each
 * row is wrapped in SwipeToDelete, whose callback calls delete with the item's id, a display name
 * and a flag that is false for meetings and true for notes. The index must be in range for
 * whichever list the tab selects.
 */
package com.syvilin.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Note

internal class HomeItemContent(
    private val tab: Int,
    private val meetings: List<Meeting>,
    private val notes: List<Note>,
    private val vm: HomeViewModel,
    private val onOpenNote: (Note) -> Unit,
    private val onOpenMeeting: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        when (tab) {
            0 -> {
                val m = meetings[index]
                // Keyed on vm and the meeting, so the delete lambda is rebuilt only when the row
                // shows a different meeting.
                val onDeleteMeeting = remember(vm, m) {
                    { delete(vm, m.id, m.title, false) }
                }
                SwipeToDelete(onDelete = onDeleteMeeting) {
                    HomeItemMeeting(m, vm, onOpenMeeting)
                }
            }
            else -> {
                val n = notes[index]
                // Blank titles fall back to a fixed label, and that same name goes both to the row
                // and to delete, so the two always match.
                val name = n.title.ifBlank { "Untitled note" }
                val onDeleteNote = remember(vm, n, name) {
                    { delete(vm, n.id, name, true) }
                }
                SwipeToDelete(onDelete = onDeleteNote) {
                    HomeItemNote(n, onOpenNote, vm, name)
                }
            }
        }
    }
}
