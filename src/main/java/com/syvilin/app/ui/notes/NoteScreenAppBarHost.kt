/*
 * Composes the note editor's TopAppBar from three remembered composable lambdas. The title is
 * built from the dictating state, and the navigation slot holds NoteScreenTopBarActions with flag
 * 0, an IconButton that calls onBack. The actions slot holds NoteScreenTrailingActions, which
 * receives every constructor value unchanged. The host keeps no state of its own; each lambda is
 * remembered under its own fixed key, so recomposition reuses it.
 */
package com.syvilin.app.ui.notes

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.AppBarKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$14$1`

/** Note editor top bar: title, back button and the trailing actions. */
class NoteScreenAppBarHost(
    val context: Context,
    val micPermission: ManagedActivityResultLauncher<*, *>,
    val dictating: MutableState<Any?>,
    val title: MutableState<Any?>,
    val content: MutableState<Any?>,
    val aiMenu: MutableState<Any?>,
    val busy: MutableState<Any?>,
    val customPrompt: MutableState<Any?>,
    val speaking: MutableState<Any?>,
    val vm: NoteViewModel,
    val noteId: String,
    val onBack: () -> Unit
) : (ComposerImpl, Int) -> Unit {

    override fun invoke(composer: ComposerImpl, i: Int) {
        // Skips and keeps the previous bar when the mask's low two bits equal 0b10 and the
        // composer allows skipping.
        if (i and 0b11 == 0b10 && composer.skipping) { composer.skipToGroupEnd(); return }
        val titleContent = ThreadMap_jvmKt.rememberComposableLambda(954410369, `HomeScreenKt$HomeScreen$14$1`(dictating, 9), composer)
        val backButton = ThreadMap_jvmKt.rememberComposableLambda(-1409431293, NoteScreenTopBarActions(onBack, 0), composer)
        AppBarKt.TopAppBar_GHTll3U(titleContent, null, backButton,
            ThreadMap_jvmKt.rememberComposableLambda(4209772, NoteScreenTrailingActions(context, micPermission, dictating, title, content, aiMenu, busy, customPrompt, speaking, vm, noteId, onBack), composer),
            0.0f, null, null, composer, 3462, 242)
    }
}
