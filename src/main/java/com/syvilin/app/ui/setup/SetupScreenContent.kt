/*
 * Draws one of five Compose UI pieces, chosen by classId: a scrolling setup column, two sets of
 * top-bar action buttons, a scheduled-recording card row, or a pair of privacy buttons. Compose
 * calls invoke with the content argument, the composer and the changed flags. Each branch first
 * checks those flags to decide whether it may skip. If it runs, it emits layout nodes through the
 * ComposerImpl create/reuse, set and end sequence, and it caches click lambdas with
 * rememberedValue and updateRememberedValue. The five untyped fields mean different things in each
 * branch and are cast there. Every start call must be matched by an end call in the same order, or
 * the composer's group stack goes out of step.
 */
package com.syvilin.app.ui.setup

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.SwitchKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.syvilin.app.AppContainer
import com.syvilin.app.ui.ask.`AskFiltersKt$$ExternalSyntheticLambda6`
import com.syvilin.app.ui.home.`HomeScreenKt$$ExternalSyntheticLambda8`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$14$1`
import com.syvilin.app.ui.meeting.Busy
import com.syvilin.app.ui.meeting.`ComposableSingletons$MeetingScreenKt`
import com.syvilin.app.ui.meeting.MeetingViewModel
import com.syvilin.app.ui.recap.`ComposableSingletons$RecapScreenKt`
import com.syvilin.app.ui.recap.RecapViewModel
import com.syvilin.app.ui.schedule.`ComposableSingletons$ScheduleTabKt`
import com.syvilin.app.ui.schedule.`ScheduleEditViewModel$save$1$$ExternalSyntheticLambda0`
import com.syvilin.app.ui.schedule.ScheduleTabKt
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.app.ui.settings.`ComposableSingletons$PrivacySectionsKt`
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.model.Meeting
import com.syvilin.core.recap.WeeklyRecap
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.collections.SetsKt
import kotlin.math.MathKt
import kotlin.text.RegexKt
import kotlinx.coroutines.internal.ContextScope

// One composable-lambda body shared by several screens; classId picks which content it renders:
// 0 setup step column, 1 meeting top-bar actions, 2 recap top-bar actions,
// 3 scheduled recording card, 4 privacy buttons row.
@Suppress("UNCHECKED_CAST")
class `SetupScreenKt$SetupScreen$4`(
    @JvmField val vm: Any?,
    @JvmField val scope: Any?,
    @JvmField val container: Any?,
    @JvmField val onDone: Any?,
    @JvmField val stepDelegate: Any?,
    @JvmField val classId: Int,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Builds the privacy-buttons variant (classId 4) by placing each argument in a general field:
     * model goes to vm, context to container, launcher to onDone and the MutableState to
     * stepDelegate. The else branch of invoke reads the fields back in exactly this arrangement,
     * so changing the order here changes which value each cast receives.
     */
    constructor(
        scope: ContextScope,
        context: Context,
        model: SettingsViewModel,
        launcher: ManagedActivityResultLauncher<*, *>,
        state: MutableState<*>,
    ) : this(model, scope, context, launcher, state, 4)

    /**
     * Runs the branch chosen by classId and always returns Unit. Each branch casts arg, composer,
     * changed and the fields to the types that branch expects. A field built for a different
     * classId fails these casts with ClassCastException. Only branch 0 uses arg, as the
     * PaddingValues passed in by the enclosing scaffold. The other branches ignore arg and decide
     * whether to skip from changed alone.
     */
    override fun invoke(arg: Any?, composer: Any?, changed: Any?): Any? {
        val companion: Modifier = Modifier.Companion
        val empty = Composer.Empty
        when (classId) {
            0 -> {
                val values = arg as PaddingValues
                val impl = composer as ComposerImpl
                val intValue = (changed as Number).toInt()
                // When bits 6 of changed are clear, the caller has not said whether the padding
                // argument changed, so the composer is asked: 2 for unchanged, 4 for changed.
                // Example: changed = 16 with unchanged padding gives dirty = 16 or 2 = 18.
                val dirty = if ((intValue and 6) == 0) intValue or (if (!impl.changed(values)) 2 else 4) else intValue
                // Work is skipped only when dirty masked with 0x13 equals 18 (the padding is
                // unchanged and the caller allows skipping) and the composer is currently
                // skipping. With dirty = 18 the mask gives 18, so an unchanged recomposition jumps
                // to the group end. Any changed padding sets bit 4 and forces a full run.
                if ((dirty and 0x13) == 18 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // The scaffold padding and fill-size are applied outside the scroll, so the
                    // scroll area sits inside the safe content region. The 16 padding comes after
                    // verticalScroll, so it pads the scrolled content rather than shrinking the
                    // viewport. The scroll state is remembered, which keeps the position across
                    // recompositions.
                    val modifier = OffsetKt.padding_3ABfNKs(
                        BorderKt.`verticalScroll$default`(
                            OffsetKt.padding(companion, values).then(SizeKt.FillWholeMaxSize),
                            BorderKt.rememberScrollState(impl),
                        ),
                        16f,
                    )
                    // Children are stacked from the top with 12 spacing between them and aligned
                    // to the start edge.
                    val policy1 = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(12f), Alignment.Start, impl, 6)
                    val compoundKeyHash = impl.compoundKeyHash
                    val map = impl.currentCompositionLocalScope()
                    val modifier1 = Actual_jvmKt.materializeModifier(impl, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // Opens a reusable layout node. On first insertion a node is created; on
                    // recomposition the existing node is reused. The setters below must run after
                    // this point, because they apply to the current node.
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    // The measure policy, the resolved composition locals, the key hash and the
                    // modifier are written into the node in this order. The matching
                    // impl.end(true) at the bottom of the branch closes the node.
                    AnchoredGroupPath.set_impl(impl, policy1, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(impl, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The composite key hash is written only when the node is new or the
                    // remembered hash differs, which avoids redundant updates on ordinary
                    // recompositions.
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(impl, modifier1, ComposeUiNode.Companion.SetModifier)
                    // Reading intValue from the snapshot int state during composition subscribes
                    // this body to it, so changing the step triggers a recomposition. Values 0, 1
                    // and 2 choose specific steps. Every other value, including negatives and
                    // anything above 2, falls through to the final branch.
                    val step = (stepDelegate as ParcelableSnapshotMutableIntState).intValue
                    val model = vm as SettingsViewModel
                    when (step) {
                        0 -> {
                            // Each step has its own replace-group key. When the step changes, the
                            // old step's group is dropped and replaced instead of having its slots
                            // reused for different content.
                            impl.startReplaceGroup(659902852)
                            RegexKt.TranscriptionStep(model, impl, 0)
                            impl.end(false)
                        }
                        1 -> {
                            impl.startReplaceGroup(659904217)
                            RegexKt.AiStep(model, impl, 0)
                            impl.end(false)
                        }
                        2 -> {
                            impl.startReplaceGroup(659905248)
                            // Unlike the two steps above, this step is passed no model, only the
                            // changed flags and the composer.
                            RegexKt.PermissionsStep(0, impl)
                            impl.end(false)
                        }
                        else -> {
                            impl.startReplaceGroup(659906621)
                            // The inner group holds only the remembered finish lambda, so its slot
                            // sits at a stable position within the final step's group.
                            impl.startReplaceGroup(659907240)
                            val contextScope = scope as ContextScope
                            val appContainer = container as AppContainer
                            val onDoneFn = onDone as () -> Unit
                            // The three checks are combined with a non-short-circuit or, so every
                            // one of them runs and records its key slot on each pass. The cached
                            // lambda is rebuilt if the scope, the container or the onDone callback
                            // has changed.
                            val invalid = impl.changedInstance(contextScope) or
                                impl.changedInstance(appContainer) or
                                impl.changed(onDoneFn)
                            var finish = impl.rememberedValue()
                            // Composer.Empty marks a slot that has never been filled, so the first
                            // composition always builds the lambda. Later passes reuse it unless
                            // one of the keys above changed.
                            if (invalid || finish === empty) {
                                finish = `SetupScreenKt$SetupScreen$3$$ExternalSyntheticLambda3`(contextScope, appContainer, onDoneFn, 2)
                                impl.updateRememberedValue(finish)
                            }
                            impl.end(false)
                            // The final step receives the cached finish lambda, so recomposition
                            // does not hand it a new function instance each time.
                            RegexKt.DoneStep(finish as () -> Unit, impl, 0)
                            impl.end(false)
                        }
                    }
                    // Closes the column node opened above. The true argument marks this as the end
                    // of a node rather than of a plain group.
                    impl.end(true)
                }
            }
            1 -> {
                val impl = composer as ComposerImpl
                val intValue = (changed as Number).toInt()
                // These branches have no tracked argument, so skipping needs only bit 16 set and
                // bit 1 clear in changed, together with a skipping composer. For example, changed
                // = 16 gives 16 and 0x11 = 16, which skips.
                if ((intValue and 0x11) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // In this branch container holds a State wrapping a set of Busy values.
                    // Reading value subscribes the body to it, so adding or removing EXPORT
                    // recomposes these actions.
                    val busy = container as State<Set<*>>
                    // The listen action always comes first. It is passed the meeting, the current
                    // busy set and the meeting view model.
                    SetsKt.ListenAction(vm as Meeting, busy.value, scope as MeetingViewModel, impl, 0)
                    // While EXPORT is in the busy set, a 20-size spinner with stroke width 2 takes
                    // the place of the first icon button. Once EXPORT leaves the set, the button
                    // returns on the next recomposition.
                    if (busy.value.contains(Busy.EXPORT)) {
                        impl.startReplaceGroup(676142660)
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                            SizeKt.size_3ABfNKs(companion, 20f), 0L, 2f, 0L, 0, impl, 390, 26,
                        )
                        impl.end(false)
                    } else {
                        impl.startReplaceGroup(676265792)
                        impl.startReplaceGroup(576005664)
                        // This lambda is remembered with no keys. It is built once from onDone and
                        // kept for the life of this group, even if a different state object is
                        // later passed in.
                        var firstClick = impl.rememberedValue()
                        if (firstClick === empty) {
                            firstClick = `AskFiltersKt$$ExternalSyntheticLambda6`(onDone as MutableState<*>, 14)
                            impl.updateRememberedValue(firstClick)
                        }
                        impl.end(false)
                        // The click handler is the cached lambda. The icon content is a fixed
                        // composable, so only the click behavior depends on this instance.
                        CardKt.IconButton(
                            firstClick as () -> Unit, null, false, null, null,
                            `ComposableSingletons$MeetingScreenKt`.lambda_2, impl, 196614, 30,
                        )
                        impl.end(false)
                    }
                    // The second button is outside the busy check, so it shows whether or not an
                    // export is running. Like the first button, its lambda is built only once,
                    // from stepDelegate.
                    impl.startReplaceGroup(576012383)
                    var secondClick = impl.rememberedValue()
                    if (secondClick === empty) {
                        secondClick = `AskFiltersKt$$ExternalSyntheticLambda6`(stepDelegate as MutableState<*>, 15)
                        impl.updateRememberedValue(secondClick)
                    }
                    impl.end(false)
                    CardKt.IconButton(
                        secondClick as () -> Unit, null, false, null, null,
                        `ComposableSingletons$MeetingScreenKt`.lambda_3, impl, 196614, 30,
                    )
                }
            }
            2 -> {
                val impl = composer as ComposerImpl
                val intValue = (changed as Number).toInt()
                if ((intValue and 0x11) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    // Nothing is emitted while the recap is null. The bar stays empty until a
                    // recap is available.
                    val recap = vm as WeeklyRecap?
                    if (recap != null) {
                        impl.startReplaceGroup(1855136493)
                        val model = scope as RecapViewModel
                        // The first action is rebuilt whenever the view model or the recap
                        // instance changes, so it always acts on the recap currently shown.
                        val invalid = impl.changedInstance(model) or impl.changedInstance(recap)
                        var firstClick = impl.rememberedValue()
                        if (invalid || firstClick === empty) {
                            firstClick = `HomeScreenKt$$ExternalSyntheticLambda8`(model, 14, recap)
                            impl.updateRememberedValue(firstClick)
                        }
                        impl.end(false)
                        // The icon slot is a remembered composable lambda built from stepDelegate.
                        // Its content can therefore follow that state, while the click handler
                        // stays the cached one.
                        CardKt.IconButton(
                            firstClick as () -> Unit, null, false, null, null,
                            ThreadMap_jvmKt.rememberComposableLambda(
                                -1009403536,
                                `HomeScreenKt$HomeScreen$14$1`(stepDelegate as MutableState<*>, 13),
                                impl,
                            ),
                            impl, 196608, 30,
                        )
                        impl.startReplaceGroup(1855150345)
                        val context = container as Context
                        val state = onDone as MutableState<*>
                        // The second action depends on four values. A change in the context, the
                        // state object, the view model or the recap rebuilds it, and the
                        // non-short-circuit or records all four keys on every pass.
                        val invalid1 = impl.changedInstance(context) or impl.changed(state) or
                            impl.changedInstance(model) or impl.changedInstance(recap)
                        var secondClick = impl.rememberedValue()
                        if (invalid1 || secondClick === empty) {
                            secondClick = `SetupScreenKt$$ExternalSyntheticLambda1`(context, model, recap, state, 9)
                            impl.updateRememberedValue(secondClick)
                        }
                        impl.end(false)
                        CardKt.IconButton(
                            secondClick as () -> Unit, null, false, null, null,
                            `ComposableSingletons$RecapScreenKt`.lambda_3, impl, 196608, 30,
                        )
                    }
                }
            }
            3 -> {
                val impl = composer as ComposerImpl
                val intValue = (changed as Number).toInt()
                if ((intValue and 0x11) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    val f = 16f
                    val f1 = 12f
                    // Padding is 16 at the start, 12 at the top, 8 at the end and 12 at the
                    // bottom. The end inset is smaller, which brings the switch closer to the card
                    // edge.
                    val modifier = OffsetKt.padding_qDBjuR0(companion, f, f1, 8f, f1)
                    val vertical = Alignment.CenterVertically
                    val start = Arrangement.Start
                    // The outer row centres its children vertically, so the switch lines up with
                    // the middle of the text column whatever height that column has.
                    val policy1 = RowKt.rowMeasurePolicy(start, vertical, impl, 48)
                    val compoundKeyHash = impl.compoundKeyHash
                    val map = impl.currentCompositionLocalScope()
                    val modifier1 = Actual_jvmKt.materializeModifier(impl, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(impl, policy1, setMeasurePolicy)
                    val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(impl, map, setLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                    }
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    AnchoredGroupPath.set_impl(impl, modifier1, setModifier)

                    // Left column: title, next occurrence, repeat and end date, edit/delete buttons.
                    val modifier2 = RowScopeInstance.INSTANCE.weight(companion, 1.0f, true)
                    // With weight 1 and fill enabled, the text column takes all the width the
                    // switch does not need. Long text therefore wraps instead of pushing the
                    // switch off the row.
                    val policy2 = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, impl, 0)
                    val compoundKeyHash1 = impl.compoundKeyHash
                    val map1 = impl.currentCompositionLocalScope()
                    val modifier3 = Actual_jvmKt.materializeModifier(impl, modifier2)
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    AnchoredGroupPath.set_impl(impl, policy2, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(impl, map1, setLocals)
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash1) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash1, impl, compoundKeyHash1, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(impl, modifier3, setModifier)
                    val recording = vm as ScheduledRecording
                    val title = recording.title
                    // A blank title, including one made only of spaces, is shown as the fallback
                    // text, so the card never has an empty heading.
                    TextKt.Text__4IGK_g(
                        if (title.isBlank()) "Scheduled recording" else title, null, 0L, 0L,
                        null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        CardKt.getTypography(impl).titleMedium, impl, 0, 0, 65534,
                    )
                    val entry = container as ScheduleViewModel.Entry
                    val next = entry.next
                    // A null next occurrence means nothing is left to run and shows "Done".
                    // Otherwise the text is the day label for the start date compared with today,
                    // a comma, the start time, an en dash and the end time. Example: day label D
                    // with times S and E gives "D, S–E".
                    val whenText = if (next == null) {
                        "Done"
                    } else {
                        val startMillis = next.start
                        // The epoch-millisecond start is turned into a local date in the system
                        // default zone. LocalDate.now also uses that zone, so both dates in the
                        // day-label comparison come from the same clock and zone.
                        val date = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                        val today = LocalDate.now()
                        ScheduleTabKt.`_access$dayLabel`(date, today) + ", " + ScheduleTabKt.`_access$time`(startMillis) +
                            "\u2013" + ScheduleTabKt.`_access$time`(next.end)
                    }
                    val none = ScheduledRecording.Repeat.NONE
                    val repeat = recording.repeat
                    // Repeating recordings get a "Next: " prefix, because the time shown is just
                    // one of several runs. A null format is dropped by filterNotNull, so the
                    // result is either "Next: X · F" or just "X" with no trailing separator.
                    val summary = arrayOf(if (repeat != none) "Next: $whenText" else whenText, entry.format)
                        .filterNotNull()
                        .joinToString(" \u00b7 ")
                    val bodySmall = CardKt.getTypography(impl).bodySmall
                    TextKt.Text__4IGK_g(
                        summary, null, CardKt.getColorScheme(impl).onSurfaceVariant, 0L, null, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, impl, 0, 0, 65530,
                    )
                    impl.startReplaceGroup(1042344402)
                    // The repeat line appears only when the entry's repeat text is non-empty. The
                    // replace group around it lets the line appear or disappear without upsetting
                    // the slots that follow.
                    if (entry.repeat.length > 0) {
                        val policy3 = RowKt.rowMeasurePolicy(start, vertical, impl, 48)
                        val compoundKeyHash2 = impl.compoundKeyHash
                        val map2 = impl.currentCompositionLocalScope()
                        val modifier4 = Actual_jvmKt.materializeModifier(impl, companion)
                        impl.startReusableNode()
                        if (impl.inserting) {
                            impl.createNode(constructor)
                        } else {
                            impl.useNode()
                        }
                        AnchoredGroupPath.set_impl(impl, policy3, setMeasurePolicy)
                        AnchoredGroupPath.set_impl(impl, map2, setLocals)
                        if (impl.inserting || impl.rememberedValue() != compoundKeyHash2) {
                            `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash2, impl, compoundKeyHash2, setCompositeKeyHash)
                        }
                        AnchoredGroupPath.set_impl(impl, modifier4, setModifier)
                        // Repeat icon, built once and cached.
                        var vector: ImageVector? = MathKt._repeat
                        if (vector == null) {
                            val builder = ImageVector.Builder("Filled.Repeat", false)
                            val color = SolidColor(Color.Black)
                            val path = PathBuilder()
                            path.moveTo(7.0f, 7.0f)
                            path.horizontalLineToRelative(10.0f)
                            path.verticalLineToRelative(3.0f)
                            path.lineToRelative(4.0f, -4.0f)
                            path.lineToRelative(-4.0f, -4.0f)
                            path.verticalLineToRelative(3.0f)
                            path.lineTo(5.0f, 5.0f)
                            path.verticalLineToRelative(6.0f)
                            path.horizontalLineToRelative(2.0f)
                            path.lineTo(7.0f, 7.0f)
                            path.close()
                            path.moveTo(17.0f, 17.0f)
                            path.lineTo(7.0f, 17.0f)
                            path.verticalLineToRelative(-3.0f)
                            path.lineToRelative(-4.0f, 4.0f)
                            path.lineToRelative(4.0f, 4.0f)
                            path.verticalLineToRelative(-3.0f)
                            path.horizontalLineToRelative(12.0f)
                            path.verticalLineToRelative(-6.0f)
                            path.horizontalLineToRelative(-2.0f)
                            path.verticalLineToRelative(4.0f)
                            path.close()
                            // Both closed subpaths go into one path filled with solid black. Icon
                            // paints it with the tint passed below, so the fill color here does
                            // not show.
                            ImageVector.Builder.`addPath_oIyEayM$default`(builder, path._nodes, color)
                            vector = builder.build()
                            MathKt._repeat = vector
                        }
                        // The 14-size icon, a 4-wide spacer and the repeat text sit in one
                        // vertically centred row. They share the small body style and the
                        // onSurfaceVariant color.
                        IconKt.Icon_ww6aTOc(
                            vector, null, SizeKt.size_3ABfNKs(companion, 14f),
                            CardKt.getColorScheme(impl).onSurfaceVariant, impl, 432, 0,
                        )
                        OffsetKt.Spacer(impl, SizeKt.width_3ABfNKs(companion, 4f))
                        val bodySmall1 = CardKt.getTypography(impl).bodySmall
                        val onSurfaceVariant = CardKt.getColorScheme(impl).onSurfaceVariant
                        TextKt.Text__4IGK_g(
                            entry.repeat, null, onSurfaceVariant, 0L, null, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, bodySmall1, impl, 0, 0, 65530,
                        )
                        impl.end(true)
                    }
                    impl.end(false)
                    // The end date only matters for repeating recordings.
                    val untilDate = recording.untilDate.takeIf { repeat != none }
                    impl.startReplaceGroup(1042363035)
                    if (untilDate != null) {
                        // The pattern produces a short weekday, the day, a short month name and a
                        // four-digit year. ofPattern without a locale uses the default format
                        // locale, so day and month names follow the device language.
                        val until = "Until " + untilDate.format(DateTimeFormatter.ofPattern("EEE d MMM yyyy"))
                        val bodySmall1 = CardKt.getTypography(impl).bodySmall
                        TextKt.Text__4IGK_g(
                            until, null, CardKt.getColorScheme(impl).onSurfaceVariant, 0L, null, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall1, impl, 0, 0, 65530,
                        )
                    }
                    impl.end(false)
                    // The two text buttons share a top-aligned row. Zero content padding lets
                    // their labels sit flush with the text above, and a 16-wide spacer separates
                    // them.
                    val policy4 = RowKt.rowMeasurePolicy(start, Alignment.Top, impl, 0)
                    val compoundKeyHash3 = impl.compoundKeyHash
                    val map3 = impl.currentCompositionLocalScope()
                    val modifier5 = Actual_jvmKt.materializeModifier(impl, companion)
                    impl.startReusableNode()
                    if (impl.inserting) {
                        impl.createNode(constructor)
                    } else {
                        impl.useNode()
                    }
                    AnchoredGroupPath.set_impl(impl, policy4, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(impl, map3, setLocals)
                    if (impl.inserting || impl.rememberedValue() != compoundKeyHash3) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash3, impl, compoundKeyHash3, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(impl, modifier5, setModifier)
                    val f2 = 0f
                    val noPadding = PaddingValuesImpl(f2, f2, f2, f2)
                    // The first button calls onDone, which in this branch is a plain click
                    // callback. The second button calls stepDelegate, which here is also a
                    // callback and not a state.
                    CardKt.TextButton(
                        onDone as () -> Unit, null, false, null, null, null, null, noPadding, null,
                        `ComposableSingletons$ScheduleTabKt`.lambda_9, impl, 817889280, 382,
                    )
                    OffsetKt.Spacer(impl, SizeKt.width_3ABfNKs(companion, f))
                    val noPadding1 = PaddingValuesImpl(f2, f2, f2, f2)
                    CardKt.TextButton(
                        stepDelegate as () -> Unit, null, false, null, null, null, null, noPadding1, null,
                        `ComposableSingletons$ScheduleTabKt`.lambda_10, impl, 817889280, 382,
                    )
                    // The first end closes the buttons row and the second closes the left text
                    // column. Only after both are closed can the switch be added as the next child
                    // of the outer row.
                    impl.end(true)
                    impl.end(true)

                    // Enable switch on the right.
                    impl.startReplaceGroup(-849543267)
                    // The semantics block is rebuilt only when the recording instance changes, so
                    // its content matches the recording being shown.
                    val invalid = impl.changedInstance(recording)
                    var semanticsBlock = impl.rememberedValue()
                    if (invalid || semanticsBlock === empty) {
                        semanticsBlock = `ScheduleEditViewModel$save$1$$ExternalSyntheticLambda0`(recording, 1)
                        impl.updateRememberedValue(semanticsBlock)
                    }
                    impl.end(false)
                    val modifier6 = SemanticsModifierKt.semantics(
                        companion, false, semanticsBlock as (SemanticsPropertyReceiver) -> Unit,
                    )
                    // The switch shows recording.enabled and passes each toggle to the scope
                    // field, cast here to a Boolean callback. The switch keeps no state of its
                    // own, so it changes only after the caller supplies an updated recording.
                    SwitchKt.Switch(
                        recording.enabled, scope as (Boolean) -> Unit, modifier6, null, false, null, null, impl, 0,
                        120,
                    )
                    // Closes the outer row that holds the text column and the switch.
                    impl.end(true)
                }
            }
            else -> {
                val impl = composer as ComposerImpl
                val intValue = (changed as Number).toInt()
                if ((intValue and 0x11) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                } else {
                    impl.startReplaceGroup(-1650875125)
                    val contextScope = scope as ContextScope
                    val context = container as Context
                    val model = vm as SettingsViewModel
                    // The first button's lambda is rebuilt if the scope, the context or the view
                    // model changes. The stepDelegate state is captured too but is not one of the
                    // keys, so a new state object alone does not rebuild the lambda.
                    val invalid = impl.changedInstance(contextScope) or impl.changedInstance(context) or
                        impl.changedInstance(model)
                    var firstClick = impl.rememberedValue()
                    if (invalid || firstClick === empty) {
                        firstClick = `SetupScreenKt$$ExternalSyntheticLambda1`(
                            contextScope, context, model, stepDelegate as MutableState<*>,
                        )
                        impl.updateRememberedValue(firstClick)
                    }
                    impl.end(false)
                    // The filled tonal button and the outlined button sit next to each other. Each
                    // one gets its label from a fixed composable and its behavior from a cached
                    // lambda.
                    CardKt.FilledTonalButton(
                        firstClick as () -> Unit, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$PrivacySectionsKt`.lambda_8, impl, 805306368, 510,
                    )
                    impl.startReplaceGroup(-1650858469)
                    val launcher = onDone as ManagedActivityResultLauncher<*, *>
                    // The second lambda is keyed on the activity result launcher and the view
                    // model. If either instance is replaced, the click starts the new launcher
                    // instead of a stale one.
                    val invalid1 = impl.changedInstance(launcher) or impl.changedInstance(model)
                    var secondClick = impl.rememberedValue()
                    if (invalid1 || secondClick === empty) {
                        secondClick = `HomeScreenKt$$ExternalSyntheticLambda8`(launcher, 24, model)
                        impl.updateRememberedValue(secondClick)
                    }
                    impl.end(false)
                    CardKt.OutlinedButton(
                        secondClick as () -> Unit, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$PrivacySectionsKt`.lambda_9, impl, 805306368, 510,
                    )
                }
            }
        }
        // Every branch returns Unit, including one that skipped its work or, like the null-recap
        // case, emitted nothing.
        return Unit
    }
}
