/*
 * Emits the text for a project row, chosen by classId: the project name, a summary line, or the
 * name with "Project" as a fallback when no overview is given.
 */
package com.syvilin.app.ui.projects

import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import com.syvilin.core.projects.Projects
import kotlin.ExceptionsKt
import kotlin.jvm.functions.Function2

class ProjectRowTextContent(
    private val overview: Projects.Overview?,
    private val classId: Int,
) : Function2<ComposerImpl, Int, Unit> {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (classId) {
            // Variants 0 and 1 require a non-null overview, since !! throws otherwise; only the
            // fallback variant accepts null.
            0 -> if ((changed and 3) == 2 && composer.skipping) composer.skipToGroupEnd() else TextKt.Text__4IGK_g(
                overview!!.project.name, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0,
                null, null, composer, 0, 3120, 120830
            )
            1 -> if ((changed and 3) == 2 && composer.skipping) composer.skipToGroupEnd() else {
                val current = overview!!
                // Joins only the parts that are present with a middle dot, so 3 meetings, 1 open
                // action and no lastAt give "3 meetings · 1 open action". Zero open actions drops
                // that part, but the meeting count always shows, for example "1 meeting".
                TextKt.Text__4IGK_g(
                    listOf(
                        "${current.meetings.size} meeting${if (current.meetings.size == 1) "" else "s"}",
                        current.openActions.size.takeIf { it > 0 }?.let { "$it open action${if (it == 1) "" else "s"}" },
                        current.lastAt?.let { "last ${ExceptionsKt.date(it)}" },
                    ).filterNotNull().joinToString(" \u00b7 "),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer, 0, 0, 131070
                )
            }
            else -> if ((changed and 3) == 2 && composer.skipping) composer.skipToGroupEnd() else TextKt.Text__4IGK_g(
                overview?.project?.name ?: "Project", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0,
                null, null, composer, 0, 3120, 120830
            )
        }
    }
}
