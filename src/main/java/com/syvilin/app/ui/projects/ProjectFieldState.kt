/*
 * Builds one initial field state from an optional project, chosen by classId: 0 name, 1 title
 * words joined by ", ", 2 about, and anything else archived.
 */
package com.syvilin.app.ui.projects

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.mutableStateOf
import com.syvilin.core.projects.Project

class ProjectFieldState(
    private val project: Project?,
    private val classId: Int,
) : Function0<MutableState<*>> {
    override operator fun invoke(): MutableState<*> = when (classId) {
        // A null project yields an empty string or false, and neverEqualPolicy makes every write
        // notify readers even when the value is equal.
        0 -> mutableStateOf(project?.name.orEmpty(), neverEqualPolicy())
        1 -> mutableStateOf(project?.titleWords?.joinToString(", ").orEmpty(), neverEqualPolicy())
        2 -> mutableStateOf(project?.about.orEmpty(), neverEqualPolicy())
        else -> mutableStateOf(project?.archived ?: false, neverEqualPolicy())
    }
}
