/*
 * Builds the items of a meeting's dropdown menu. The first item is always shown and is enabled
 * only when hasSummary is true. When the briefing has an audio path, three more items follow;
 * otherwise a single item follows, also gated on hasSummary. Each onClick is remembered in its own
 * group, keyed on the objects it captures, and every handler is given openState.
 */
package com.syvilin.app.ui.meeting

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.syvilin.app.ui.setup.SetupScreenLambda
import com.syvilin.core.model.Briefing
import com.syvilin.core.model.Meeting
import kotlin.jvm.functions.Function3

/**
 * The constructor holds what the menu handlers capture, and invoke is the composable body, called
 * with the menu's column scope.
 */
class ListenActionMenu(
  private val vm: MeetingViewModel,
  private val hasSummary: Boolean,
  private val briefing: Briefing?,
  private val context: Context,
  private val meeting: Meeting,
  private val openState: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
  override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
    // The whole menu is skipped when the caller reports no change and the composer allows
    // skipping. The scope parameter is never read.
    if ((changed and 0x11) == 16 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    composer.startReplaceGroup(-1966492572)
    val vmChanged = composer.changedInstance(vm)
    var remembered = composer.rememberedValue()
    // Only a new vm instance rebuilds this handler. openState is captured when the handler is
    // created.
    if (vmChanged || remembered === Composer.Empty) {
      remembered = MenuActionLambda(vm, openState, 3)
      composer.updateRememberedValue(remembered)
    }
    composer.endReplaceGroup()
    DropdownMenuItem(text=ComposableSingletonsMeetingTabsKt.lambda_9, onClick=(remembered as () -> Unit), leadingIcon=ComposableSingletonsMeetingTabsKt.lambda_10, enabled=hasSummary)
    // With briefing audio available the menu offers three audio actions, otherwise a single one.
    if ((briefing?.audioPath != null)) {
      // The two branches use different outer group keys. When audio availability flips, the items
      // are replaced instead of reusing the other branch's remembered handlers.
      composer.startReplaceGroup(-831565301)
      composer.startReplaceGroup(-1966481608)
      val vmChanged1 = composer.changedInstance(vm)
      var remembered1 = composer.rememberedValue()
      if (vmChanged1 || remembered1 === Composer.Empty) {
        remembered1 = MenuActionLambda(vm, openState, 4)
        composer.updateRememberedValue(remembered1)
      }
      composer.endReplaceGroup()
      DropdownMenuItem(text=ComposableSingletonsMeetingTabsKt.lambda_11, onClick=(remembered1 as () -> Unit), leadingIcon=ComposableSingletonsMeetingTabsKt.lambda_12)
      composer.startReplaceGroup(-1966473435)
      // This handler captures context, briefing and meeting, so a new instance of any of them
      // rebuilds it.
      val invalid = composer.changedInstance(context) or composer.changedInstance(briefing) or composer.changedInstance(meeting)
      var remembered2 = composer.rememberedValue()
      if (invalid || remembered2 === Composer.Empty) {
        remembered2 = SetupScreenLambda(context, briefing, meeting, openState, 5)
        composer.updateRememberedValue(remembered2)
      }
      composer.endReplaceGroup()
      DropdownMenuItem(text=ComposableSingletonsMeetingTabsKt.lambda_13, onClick=(remembered2 as () -> Unit), leadingIcon=ComposableSingletonsMeetingTabsKt.lambda_14)
      composer.startReplaceGroup(-1966463810)
      val vmChanged2 = composer.changedInstance(vm)
      var remembered3 = composer.rememberedValue()
      if (vmChanged2 || remembered3 === Composer.Empty) {
        remembered3 = MenuActionLambda(vm, openState, 5)
        composer.updateRememberedValue(remembered3)
      }
      composer.endReplaceGroup()
      DropdownMenuItem(text=ComposableSingletonsMeetingTabsKt.lambda_15, onClick=(remembered3 as () -> Unit), leadingIcon=ComposableSingletonsMeetingTabsKt.lambda_16)
      composer.endReplaceGroup()
    } else {
      composer.startReplaceGroup(-830747986)
      composer.startReplaceGroup(-1966453286)
      val vmChanged1 = composer.changedInstance(vm)
      var remembered1 = composer.rememberedValue()
      if (vmChanged1 || remembered1 === Composer.Empty) {
        remembered1 = MenuActionLambda(vm, openState, 6)
        composer.updateRememberedValue(remembered1)
      }
      composer.endReplaceGroup()
      // Like the first item, this one is disabled without a summary, while the audio items above
      // are always enabled.
      DropdownMenuItem(text=ComposableSingletonsMeetingTabsKt.lambda_17, onClick=(remembered1 as () -> Unit), leadingIcon=ComposableSingletonsMeetingTabsKt.lambda_18, enabled=hasSummary)
      composer.endReplaceGroup()
    }
  }
}
