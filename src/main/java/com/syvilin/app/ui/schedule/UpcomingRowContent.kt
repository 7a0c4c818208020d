/*
 * Draws one row for an upcoming event: a status icon, a column holding the title and a detail
 * line, and an optional text button that calls onSkip. The composable body is invoked with a
 * column scope, the composer and change flags. It emits a Row node and then a nested Column node
 * inside it. The item's recordingNow, skipped and paused flags choose the icon, label, tint,
 * strikethrough, detail words and whether the button appears. Every node or group start is matched
 * by an end in stack order, so adding or removing a start means adding or removing its end in the
 * same nesting. The icon for skipped events is built on first use and kept in a shared field that
 * later rows reuse.
 */
package com.syvilin.app.ui.schedule

import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.ParagraphKt
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.DensityKt
import androidx.compose.ui.unit.dp
import androidx.work.WorkManager
import com.syvilin.app.ui.home.NoteRowLambda
import kotlin.math.MathKt

/**
 * Row content as a function object; item supplies the event data and flags, fromSchedule selects
 * schedule versus calendar wording, and onSkip is passed unchanged to the trailing button.
 */
class UpcomingRowContent(
    val item: ScheduleViewModel.Upcoming,
    val fromSchedule: Boolean,
    val onSkip: () -> Unit,
) : Function3<ColumnScopeInstance, ComposerImpl, Int, Unit> {
    override fun invoke(columnScope: ColumnScopeInstance, composer: ComposerImpl, changed: Int) {
        // When the masked change flags equal 16 and the composer allows skipping, nothing is
        // emitted and the row's earlier output stays as it was.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The end padding is 8 dp while the start padding is 16 dp, so the trailing button
            // sits closer to the card edge than the icon does.
            val modifier = Modifier.padding(
                start = 16.dp,
                top = 10.dp,
                end = 8.dp,
                bottom = 10.dp
            )
            val vertical = Alignment.Companion.CenterVertically
            // Children are laid out from the start and centred vertically, which lines up the 20
            // dp icon, the text column and the button on one axis.
            val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                Arrangement.Start,
                vertical,
                composer,
                48
            )
            // The key hash and local scope are read before the node starts, so they describe this
            // call site's position in the composition.
            val currentCompositeKeyHash = composer.compoundKeyHash
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val materialize =
                Actual_jvmKt.materializeModifier(composer, modifier)
            val Constructor = ComposeUiNode.Companion.Constructor
            // On first composition a new layout node is created; on recomposition the existing
            // node is reused and only the setters below update it.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(Constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            AnchoredGroupPath.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
            val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            AnchoredGroupPath.set_impl(
                composer,
                currentCompositionLocalScope,
                setResolvedCompositionLocals
            )
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // The key hash is written only for a new node or when the remembered value differs, so
            // unchanged rows skip this write.
            if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                `IntListKt$$ExternalSyntheticOutline0`.m(
                    currentCompositeKeyHash,
                    composer,
                    currentCompositeKeyHash,
                    setCompositeKeyHash
                )
            }
            val setModifier = ComposeUiNode.Companion.SetModifier
            AnchoredGroupPath.set_impl(composer, materialize, setModifier)
            // Precedence is recordingNow, then skipped, then the source; a row that is recording
            // and also skipped still shows the recording icon.
            val kind: ImageVector = if (item.recordingNow) {
                WorkManager.getFiberManualRecord()
            } else if (item.skipped) {
                // Built on first use and cached afterwards.
                var eventBusy: ImageVector? = DensityKt._eventBusy
                if (eventBusy == null) {
                    // The path is filled solid black, but the colour seen on screen comes from the
                    // tint passed to Icon.
                    val builder = ImageVector.Builder("Filled.EventBusy", false)
                    val color = SolidColor(Color.Black)
                    val path = PathBuilder()
                    path.moveTo(9.31f, 17.0f)
                    path.lineToRelative(2.44f, -2.44f)
                    path.lineTo(14.19f, 17.0f)
                    path.lineToRelative(1.06f, -1.06f)
                    path.lineToRelative(-2.44f, -2.44f)
                    path.lineToRelative(2.44f, -2.44f)
                    path.lineTo(14.19f, 10.0f)
                    path.lineToRelative(-2.44f, 2.44f)
                    path.lineTo(9.31f, 10.0f)
                    path.lineToRelative(-1.06f, 1.06f)
                    path.lineToRelative(2.44f, 2.44f)
                    path.lineToRelative(-2.44f, 2.44f)
                    path.lineTo(9.31f, 17.0f)
                    path.close()
                    path.moveTo(19.0f, 3.0f)
                    path.horizontalLineToRelative(-1.0f)
                    path.lineTo(18.0f, 1.0f)
                    path.horizontalLineToRelative(-2.0f)
                    path.verticalLineToRelative(2.0f)
                    path.lineTo(8.0f, 3.0f)
                    path.lineTo(8.0f, 1.0f)
                    path.lineTo(6.0f, 1.0f)
                    path.verticalLineToRelative(2.0f)
                    path.lineTo(5.0f, 3.0f)
                    path.curveToRelative(-1.11f, 0.0f, -1.99f, 0.9f, -1.99f, 2.0f)
                    path.lineTo(3.0f, 19.0f)
                    path.curveToRelative(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f)
                    path.horizontalLineToRelative(14.0f)
                    path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    path.lineTo(21.0f, 5.0f)
                    path.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    path.close()
                    path.moveTo(19.0f, 19.0f)
                    path.lineTo(5.0f, 19.0f)
                    path.lineTo(5.0f, 8.0f)
                    path.horizontalLineToRelative(14.0f)
                    path.verticalLineToRelative(11.0f)
                    path.close()
                    ImageVector.Builder.`addPath_oIyEayM$default`(builder, path._nodes, color)
                    eventBusy = builder.build()
                    // Storing the built vector means every later skipped row returns it directly
                    // and skips the path construction.
                    DensityKt._eventBusy = eventBusy
                }
                eventBusy
            } else {
                // With neither flag set, the icon depends only on fromSchedule.
                if (fromSchedule) ParagraphKt.getSchedule() else MathKt.getEvent()
            }
            // Follows the same precedence as the icon, so the label used as the icon's content
            // description always matches the image shown.
            val label: String = when {
                item.recordingNow -> "Recording now"
                item.skipped -> "Won't be recorded"
                fromSchedule -> "Scheduled recording"
                else -> "Calendar meeting"
            }
            // Each branch opens its own replace group with a distinct key, and the single end
            // after the if closes whichever group was opened.
            val tint: Long
            if (item.recordingNow) {
                composer.startReplaceGroup(1415475281)
                tint = composer.consume(ColorSchemeKt.LocalColorScheme).error
            } else {
                composer.startReplaceGroup(1415476467)
                tint = composer.consume(ColorSchemeKt.LocalColorScheme).primary
            }
            composer.end(false)
            // The icon is 20 dp square and tinted with the error colour while recording, otherwise
            // with the primary colour.
            IconKt.Icon_ww6aTOc(
                kind,
                label,
                SizeKt.size_3ABfNKs(Modifier.Companion, 20f),
                tint, composer, 384, 0
            )
            OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier.Companion, 12f))
            // A weight of 1 with fill enabled gives the column all width left after the icon,
            // spacer and button, which pushes the button to the row's end.
            val weight = RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true)
            // This Column is a second reusable node built with the same steps as the Row; it is
            // closed by the end(true) that follows the detail text.
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.Top, Alignment.Companion.Start,
                composer, 0
            )
            val currentCompositeKeyHash2 = composer.compoundKeyHash
            val currentCompositionLocalScope2 = composer.currentCompositionLocalScope()
            val materialize2 =
                Actual_jvmKt.materializeModifier(composer, weight)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(Constructor)
            } else {
                composer.useNode()
            }
            AnchoredGroupPath.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
            AnchoredGroupPath.set_impl(
                composer,
                currentCompositionLocalScope2,
                setResolvedCompositionLocals
            )
            if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash2) {
                `IntListKt$$ExternalSyntheticOutline0`.m(
                    currentCompositeKeyHash2,
                    composer,
                    currentCompositeKeyHash2,
                    setCompositeKeyHash
                )
            }
            AnchoredGroupPath.set_impl(composer, materialize2, setModifier)
            val titleSmall = composer.consume(TypographyKt.LocalTypography).titleSmall
            // The title is struck through when the event is skipped or paused, even though the
            // detail line reports only one of those states.
            TextKt.Text__4IGK_g(
                item.event.title,
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                if (item.skipped || item.paused) TextDecoration.LineThrough else null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                titleSmall,
                composer,
                0,
                0,
                65278
            )
            // Both times pass through `_access$time` and are joined with an en dash, giving a
            // range such as "start–end".
            val timeRange = ScheduleTabKt.`_access$time`(item.event.start) + "–" +
                ScheduleTabKt.`_access$time`(item.event.end)
            val recordingNow: String? = if (item.recordingNow) "recording now" else null
            val skipped: String? = if (item.skipped) "won't record" else null
            // Paused is reported only when the event is not skipped, so a skipped and paused event
            // shows "won't record" and never both words.
            val paused: String? = if (item.paused && !item.skipped) "paused" else null
            // Null entries are dropped before joining with " · ". Example: recordingNow true,
            // fromSchedule true, no other flags set, gives the time range, then item.format, then
            // "recording now"; the calendar note appears only when fromSchedule is false.
            val details = arrayOf(
                timeRange,
                if (fromSchedule) null else "from your calendar",
                item.format,
                recordingNow,
                skipped,
                paused
            ).filterNotNull().joinToString(" · ")
            val bodySmall = composer.consume(TypographyKt.LocalTypography).bodySmall
            // The detail line uses bodySmall and the onSurfaceVariant colour, which sets it apart
            // from the titleSmall title above it.
            TextKt.Text__4IGK_g(
                details,
                null,
                composer.consume(ColorSchemeKt.LocalColorScheme).onSurfaceVariant,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                bodySmall,
                composer,
                0,
                0,
                65530
            )
            // Closes the Column node, so the button that follows becomes a child of the Row and
            // sits beside the text, not below it.
            composer.end(true)
            // The replace group wraps the conditional button so that showing or hiding it does not
            // shift the groups that follow it.
            composer.startReplaceGroup(1415509057)
            // The button is hidden while recording or paused; a skipped event that is not paused
            // still shows it.
            if (!item.recordingNow && !item.paused) {
                // onSkip is called on each press, and the button's content is the remembered
                // lambda built from NoteRowLambda with the item.
                CardKt.TextButton(
                    onSkip,
                    null,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -235250696,
                        NoteRowLambda(8, item),
                        composer
                    ),
                    composer,
                    805306368,
                    510
                )
            }
            // Closes the replace group opened for the button, then the Row node that was started
            // at the top of the body.
            composer.end(false)
            composer.end(true)
        }
    }

}
