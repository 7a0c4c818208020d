/*
 * Draws the edit controls for a project screen as composables, and the variant is picked by which
 * public constructor is used: passing overview first gives an icon button, passing editing first
 * gives a text button. Both set the shared editing state to true when clicked and keep the click
 * handler in the composer's remembered slots, so it is rebuilt only when editing changes. The icon
 * variant draws nothing when overview is null, while the text variant requires a non-null
 * overview.
 */
package com.syvilin.app.ui.projects

import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import com.syvilin.core.projects.Projects
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3

class ProjectScreenBar private constructor(
    private val classId: Int,
    private val editing: MutableState<Boolean>,
    private val overview: Projects.Overview?,
) : Function3<Any, ComposerImpl, Int, Unit> {
    constructor(editing: MutableState<Boolean>, overview: Projects.Overview?) : this(1, editing, overview)

    constructor(overview: Projects.Overview?, editing: MutableState<Boolean>) : this(0, editing, overview)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any, composer: ComposerImpl, changed: Int) {
        when (classId) {
            0 -> if ((changed and 17) != 16 || !composer.skipping) {
                    val nullableOverview = overview
                    if (nullableOverview != null) {
                        // Keeps the click handler across recompositions while the state stays the same
                        composer.startReplaceGroup(-1482191448)
                        // This lookup runs between startReplaceGroup and endReplaceGroup, so the
                        // handler is read from and stored in the same slot on each composition;
                        // Composer.Empty marks the first composition, when nothing has been stored
                        // yet.
                        val stateChanged = composer.changed(editing)
                        var onClick = composer.rememberedValue()
                        if (stateChanged || onClick === Composer.Empty) {
                            onClick = { editing.value = true }
                            composer.updateRememberedValue(onClick)
                        }
                        composer.endReplaceGroup()
                        CardKt.IconButton(
                            onClick as Function0<Unit>,
                            null,
                            false,
                            null,
                            null,
                            `ComposableSingletons$ProjectScreensKt`.lambda_8,
                            composer,
                            196608,
                            30
                        )
                    }
                } else composer.skipToGroupEnd()
            else -> if ((changed and 17) != 16 || !composer.skipping) {
                    composer.startReplaceGroup(626007435)
                    val stateChanged = composer.changed(editing)
                    var onClick = composer.rememberedValue()
                    if (stateChanged || onClick === Composer.Empty) {
                        onClick = { editing.value = true }
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceGroup()
                    // The button label is ProjectRowItems variant 1, which is the "Show all" text
                    // with the overview's decision count; overview!! throws if the overview is
                    // null.
                    CardKt.TextButton(
                        onClick as Function0<Unit>,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ThreadMap_jvmKt.rememberComposableLambda(783198478, ProjectRowItems(overview!!, 1), composer),
                        composer,
                        805306368,
                        510
                    )
                } else composer.skipToGroupEnd()
        }
    }
}
