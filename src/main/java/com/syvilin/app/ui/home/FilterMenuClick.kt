/*
 * Packages a menu's reset click as a class implementing () -> Unit, so it can be passed anywhere a
 * plain click callback is expected.
 */
package com.syvilin.app.ui.home

import androidx.compose.runtime.MutableState
import com.syvilin.core.library.MeetingList

// Closes the menu and clears the person or format part of the filter.
internal class FilterMenuClick(
    private val filter: MeetingList.Filter,
    private val kind: String,
    private val onFilter: (MeetingList.Filter) -> Unit,
    private val menuState: MutableState<Boolean>,
) : () -> Unit {

    override operator fun invoke() {
        val onFilter2 = onFilter
        val filter2 = filter
        val personMenu = menuState
        personMenu.value = false
        // Any kind other than "person", including "format", clears type instead.
        when (kind) {
            "person" -> onFilter2(filter2.copy(person = null))
            else -> onFilter2(filter2.copy(type = null))
        }
    }
}
