/*
 * Renders one of several composable pieces for a project overview, chosen by classId: the list row
 * for the project, a "Show all" label with the decision count, or section titles for next steps,
 * open actions and decisions. Each branch skips its group when the changed flags mark the inputs
 * as unchanged and the composer is skipping, and otherwise emits its content.
 */
package com.syvilin.app.ui.projects

import androidx.compose.material3.ListItemKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import com.syvilin.core.projects.Projects
import kotlin.ExceptionsKt
import kotlin.jvm.functions.Function3

class ProjectRowItems(
    private val overview: Projects.Overview,
    private val classId: Int,
) : Function3<Any, ComposerImpl, Int, Unit> {
    override fun invoke(receiver: Any, composer: ComposerImpl, changed: Int) {
        when (classId) {
            // The row takes its name and summary text from ProjectRowTextContent variants 0 and 1,
            // which are wrapped by rememberComposableLambda so they persist across recompositions.
            0 -> if ((changed and 17) != 16 || !composer.skipping) ListItemKt.ListItem_HXNGIdc(
                    ThreadMap_jvmKt.rememberComposableLambda(1503773399, ProjectRowTextContent(overview, 0), composer),
                    null,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(-2043358694, ProjectRowTextContent(overview, 1), composer),
                    `ComposableSingletons$ProjectScreensKt`.lambda_6,
                    null,
                    null,
                    0.0f,
                    0.0f,
                    composer,
                    27654,
                    486
                ) else composer.skipToGroupEnd()
            1 -> if ((changed and 17) != 16 || !composer.skipping) TextKt.Text__4IGK_g(
                    "Show all ${overview.decisions.size}", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, composer, 0, 0, 131070
                ) else composer.skipToGroupEnd()
            // Requires a non-empty nextSteps list, because first() throws when it is empty; the
            // title names the meeting of the first step.
            2 -> if ((changed and 17) != 16 || !composer.skipping) ExceptionsKt.SectionTitle("Next steps (from ${overview.nextSteps.first().meeting.title})", composer, 0) else composer.skipToGroupEnd()
            3 -> if ((changed and 17) != 16 || !composer.skipping) ExceptionsKt.SectionTitle("Open actions \u00b7 ${overview.openActions.size}", composer, 0) else composer.skipToGroupEnd()
            else -> if ((changed and 17) != 16 || !composer.skipping) ExceptionsKt.SectionTitle("Decisions \u00b7 ${overview.decisions.size}", composer, 0) else composer.skipToGroupEnd()
        }
    }
}
