/*
 * Builds the dropdown rows for either the person menu or the format menu. Each row first hides the
 * menu through the shared personMenu state, then passes onFilter a copy of the filter with one
 * field set or cleared. The first row resets that field through FilterMenuClick.
 */
package com.syvilin.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.library.MeetingList

/**
 * people holds strings for the "person" kind and MeetingType values otherwise, and the unchecked
 * casts below depend on the caller matching them.
 */
internal class FilterMenuContent(
    private val kind: String,
    private val onFilter: (MeetingList.Filter) -> Unit,
    private val filter: MeetingList.Filter,
    private val people: List<*>,
    private val personMenu: MutableState<Boolean>,
) {

    @Composable
    fun ColumnScope.Content() {
        val kind2 = kind
        val onFilter2 = onFilter
        when (kind2) {
            "person" -> {
                DropdownMenuItem(text = { Text("All people") }, onClick = remember(onFilter2, filter) { FilterMenuClick(filter, "person", onFilter2, personMenu) })
                // Only the first 30 people are offered in the menu.
                for (p in (people as List<String>).take(30)) {
                    val onFilter3 = onFilter
                    val filter2 = filter
                    val personMenu2 = personMenu
                    // Keying remember on p keeps each row's callback tied to its own person across
                    // recompositions.
                    DropdownMenuItem(text = { Text(p) }, onClick = remember(onFilter3, filter2, p) {
                        {
                            personMenu2.value = false
                            onFilter3(filter2.copy(person = p))
                        }
                    })
                }
            }
            else -> {
                // "format" matters only as a non-"person" value, which makes FilterMenuClick clear
                // type.
                DropdownMenuItem(text = { Text("All formats") }, onClick = remember(onFilter2, filter) { FilterMenuClick(filter, "format", onFilter2, personMenu) })
                // Unlike the person list, format entries are not capped.
                for (f in people as List<MeetingType>) {
                    val onFilter4 = onFilter
                    val filter3 = filter
                    val personMenu3 = personMenu
                    DropdownMenuItem(text = { Text(f.label) }, onClick = remember(onFilter4, filter3, f) {
                        {
                            personMenu3.value = false
                            onFilter4(filter3.copy(type = f))
                        }
                    })
                }
            }
        }
    }
}
