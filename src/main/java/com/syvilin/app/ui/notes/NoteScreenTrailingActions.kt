/*
 * Emits the note editor's trailing controls in a fixed order: a dictation button, an AI menu
 * button with its dropdown, a read-aloud button, a copy button and one more button tied to vm and
 * onBack. Every click handler sits in its own keyed replace group and is taken from the composer's
 * remembered slot. It is rebuilt only when a captured input it checks has changed, so keeping the
 * groups in this order keeps each handler in its slot.
 */
package com.syvilin.app.ui.notes

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import com.syvilin.app.ui.common.`ComponentsKt$$ExternalSyntheticLambda7`
import com.syvilin.app.ui.home.`HomeScreenKt$$ExternalSyntheticLambda8`
import com.syvilin.app.ui.home.`HomeScreenKt$BannerCard$1`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$14$1`
import com.syvilin.app.ui.setup.`SetupScreenKt$$ExternalSyntheticLambda1`

/** Trailing actions of the note editor's top bar; each click handler is remembered. */
class NoteScreenTrailingActions(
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
) : (RowScope, ComposerImpl, Int) -> Unit {

    override fun invoke(scope: RowScope, composer: ComposerImpl, i: Int) {
        // Example: i = 16 gives 16 and 17 = 16, so the row is skipped when the composer allows it;
        // i = 17 or i = 0 recomposes.
        if (i and 0b10001 == 0b10000 && composer.skipping) { composer.skipToGroupEnd(); return }

        composer.startReplaceGroup(459017154)
        // changed(dictating) compares the state object, not its current value, so toggling
        // dictation alone does not rebuild the mic handler.
        val micChanged = composer.changedInstance(context) or composer.changed(dictating) or
            composer.changedInstance(vm) or composer.changedInstance(micPermission)
        var onMic = composer.rememberedValue()
        if (micChanged || onMic == Composer.Empty) {
            onMic = `SetupScreenKt$$ExternalSyntheticLambda1`(context, vm, micPermission, dictating, 7)
            composer.updateRememberedValue(onMic)
        }
        composer.end(false)
        CardKt.IconButton(onMic as () -> Unit, null, false, null, null, ThreadMap_jvmKt.rememberComposableLambda(-643443665, `HomeScreenKt$HomeScreen$14$1`(dictating, 10), composer), composer, 196608, 30)

        composer.startReplaceGroup(459040353)
        var openMenu = composer.rememberedValue()
        // openMenu and closeMenu check nothing: each is built once and reused, setting aiMenu to
        // true (flag 6) or false (flag 7).
        if (openMenu == Composer.Empty) {
            openMenu = NoteScreenExternalLambda1(aiMenu, 6)
            composer.updateRememberedValue(openMenu)
        }
        composer.end(false)
        // The menu button is enabled only while busy holds null; any String in busy disables it.
        CardKt.IconButton(openMenu as () -> Unit, null, busy.value as String? == null, null, null, `ComposableSingletons$NoteScreenKt`.lambda_2, composer, 196614, 26)

        // aiMenu must hold a non-null Boolean here, since its value is cast to Boolean to drive
        // the menu's expanded flag.
        val menuExpanded = aiMenu.value as Boolean
        composer.startReplaceGroup(459047394)
        var closeMenu = composer.rememberedValue()
        if (closeMenu == Composer.Empty) {
            closeMenu = NoteScreenExternalLambda1(aiMenu, 7)
            composer.updateRememberedValue(closeMenu)
        }
        composer.end(false)
        // The dropdown's items come from a remembered lambda holding vm, aiMenu and customPrompt;
        // expanded follows aiMenu on every recomposition.
        val menuContent = ThreadMap_jvmKt.rememberComposableLambda(1151484775, `HomeScreenKt$BannerCard$1`(vm, aiMenu, customPrompt, 8), composer)
        AndroidMenu_androidKt.DropdownMenu_IlH_yew(menuExpanded, closeMenu as () -> Unit, null, 0L, null, null, null, 0L, 0.0f, 0.0f, null, menuContent, composer, 48, 48)

        composer.startReplaceGroup(459068067)
        val vmChanged = composer.changedInstance(vm) or composer.changed(content)
        var readAloud = composer.rememberedValue()
        if (vmChanged || readAloud == Composer.Empty) {
            // The handler is rebuilt whenever the vm instance or content state changes, so it never
            // targets a cleared model; it reads the note text at click time.
            readAloud = { vm.toggleReadAloud(content.value as String) }
            composer.updateRememberedValue(readAloud)
        }
        composer.end(false)
        // The icon compares speaking with "note-" plus noteId and shows Stop while this note is
        // the one being read aloud.
        CardKt.IconButton(readAloud as () -> Unit, null, false, null, null, ThreadMap_jvmKt.rememberComposableLambda(-940398345, NoteScreenPromptEditor(noteId, speaking, 1), composer), composer, 196608, 30)

        composer.startReplaceGroup(459081018)
        // The copy handler is rebuilt when the context instance changes, or when either the title
        // or the content state object changes.
        val textChanged = composer.changedInstance(context) or composer.changed(title) or composer.changed(content)
        var onCopy = composer.rememberedValue()
        if (textChanged || onCopy == Composer.Empty) {
            onCopy = `ComponentsKt$$ExternalSyntheticLambda7`(context, title, content, 12)
            composer.updateRememberedValue(onCopy)
        }
        composer.end(false)
        CardKt.IconButton(onCopy as () -> Unit, null, false, null, null, `ComposableSingletons$NoteScreenKt`.lambda_4, composer, 196608, 30)

        composer.startReplaceGroup(459088005)
        // The last handler is rebuilt when a different vm instance or onBack function arrives.
        val backChanged = composer.changedInstance(vm) or composer.changed(onBack)
        var onLast = composer.rememberedValue()
        if (backChanged || onLast == Composer.Empty) {
            onLast = `HomeScreenKt$$ExternalSyntheticLambda8`(vm, 11, onBack)
            composer.updateRememberedValue(onLast)
        }
        composer.end(false)
        CardKt.IconButton(onLast as () -> Unit, null, false, null, null, `ComposableSingletons$NoteScreenKt`.lambda_5, composer, 196608, 30)
    }
}
