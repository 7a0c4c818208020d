/*
 * Shows the chosen person or format label for a filter menu, or a placeholder when that part is
 * unset.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.core.library.MeetingList

@Composable
internal fun FilterLabel(filter: MeetingList.Filter, kind: String) {
    when (kind) {
        "person" -> Text(filter.person ?: "Person")
        else -> Text(filter.type?.label ?: "Format")
    }
}
