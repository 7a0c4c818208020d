/*
 * Renders one lazy-list row, either a schedule card or a transcript segment, and classId picks
 * which. The untyped constructor fields change meaning with classId. For 0, items holds
 * ScheduleViewModel.Entry values, onEdit is a one-argument function, vm is the ScheduleViewModel
 * and deleting is a MutableState<Meeting?>. Otherwise, items holds TranscriptSegment values,
 * onEdit and vm are maps keyed by segment id giving bookmark and interruption lists, and deleting
 * is the Meeting or null. Each call reads the item at the given index, uses Compose change bits to
 * decide whether to skip, then emits UI through the composer, whose start and end calls must stay
 * paired.
 */
package com.syvilin.app.ui.schedule

import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode

import com.syvilin.app.ui.meeting.`MeetingTabsKt$GapsTab$3$1$3$1$1$3$1`
import com.syvilin.app.ui.tasks.`TasksTabKt$TasksTab$1$1$4$3$1$1`
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Interruption
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.transcript.TranscriptFormatter

import okhttp3.internal.http2.Http2Connection

import okio.Okio

import kotlin.jvm.internal.Lambda

// Lazy list item content: classId 0 renders a schedule card, any other value a transcript segment row.
class ScheduleItemContent(
    val items: List<Any?>,
    val onEdit: Any?,
    val vm: Any?,
    val deleting: Any?,
    val classId: Int,
) : Lambda<Unit>(4), Function4<Any?, Any?, Any?, Any?, Unit> {
    /**
     * The four parameters are the lazy item scope, the item index, the composer and the caller's
     * change bitmask. Both branches cast them the same way, so a caller passing other types fails
     * with ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Unit {
        val unit = Unit
        when (classId) {
            0 -> {
            val it = p1 as LazyItemScopeImpl
            val index = (p2 as Number).toInt()
            var j: Int
            val composer = p3 as ComposerImpl
            val dirty = (p4 as Number).toInt()
            // When the caller has not already settled the scope's change state (bits in mask 6 are
            // zero), the code asks the composer and records 4 for changed or 2 for unchanged.
            if ((dirty and 6) == 0) {
                j = dirty or if (composer.changed(it)) 4 else 2
            } else {
                j = dirty
            }
            // The index gets the same treatment in the 48 mask, with 32 for changed and 16 for
            // unchanged.
            if ((dirty and 48) == 0) {
                j = j or if (composer.changed(index)) 32 else 16
            }
            // Skipping needs bits 2, 16 and 128 set and bit 1 clear, and the composer must also
            // allow skipping. For example, a dirty value of 0 with nothing changed gives j = 2 |
            // 16 = 18, and 18 and 147 is 18, not 146, so the row is composed.
            if ((j and 147) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // An index outside items throws here, and so does an element that is not an Entry.
                val entry = (items as List<*>).get(index) as ScheduleViewModel.Entry
                // This outer replace group is closed at the end of the branch, after ScheduleCard.
                // Each remember below uses its own inner group.
                composer.startReplaceGroup(339505690)
                composer.startReplaceGroup(703690152)
                val onEditFn = onEdit as Function1<*, *>
                var invalid = composer.changed(onEditFn) or composer.changedInstance(entry)
                var rememberedValue = composer.rememberedValue()
                // The remembered callback is rebuilt when a captured input changed, or when the
                // slot is still Empty on first composition. Otherwise the earlier instance is
                // reused, so ScheduleCard receives a stable lambda.
                if (invalid || rememberedValue === Composer.Companion.Empty) {
                    rememberedValue = Http2Connection.ReaderRunnable(onEditFn, 11, entry)
                    composer.updateRememberedValue(rememberedValue)
                }
                val function0 = rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(703692019)
                val model = vm as ScheduleViewModel
                invalid = composer.changedInstance(model) or composer.changedInstance(entry)
                rememberedValue = composer.rememberedValue()
                if (invalid || rememberedValue === Composer.Companion.Empty) {
                    rememberedValue = `TasksTabKt$TasksTab$1$1$4$3$1$1`(model, 4, entry)
                    composer.updateRememberedValue(rememberedValue)
                }
                val function1 = rememberedValue as Function1<Boolean, Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(703694216)
                invalid = composer.changedInstance(entry)
                rememberedValue = composer.rememberedValue()
                if (invalid || rememberedValue === Composer.Companion.Empty) {
                    // Only entry is checked for changes here, not the deleting state holder. If a
                    // different MutableState were passed with the same entry, the old remembered
                    // callback would keep the old holder.
                    rememberedValue = Http2Connection.ReaderRunnable(entry, 12, deleting as MutableState<Meeting?>)
                    composer.updateRememberedValue(rememberedValue)
                }
                val function02 = rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                composer.startReplaceGroup(703696192)
                // This callback captures three inputs, so a change in any of model, entry or
                // onEditFn replaces it.
                invalid = composer.changedInstance(model) or composer.changedInstance(entry) or composer.changed(onEditFn)
                rememberedValue = composer.rememberedValue()
                if (invalid || rememberedValue === Composer.Companion.Empty) {
                    rememberedValue = `MeetingTabsKt$GapsTab$3$1$3$1$1$3$1`(model, entry, onEditFn, 2)
                    composer.updateRememberedValue(rememberedValue)
                }
                val function05 = rememberedValue as Function0<Unit>
                composer.endReplaceGroup()
                // The four remembered callbacks go to the card in the order they were built.
                ScheduleCard(
                    entry,
                    function0,
                    function1,
                    function02,
                    function05,
                    composer,
                    0,
                )
                composer.endReplaceGroup()
            }
            return unit
        }
            else -> {
            // This is the transcript branch, which uses the same dirty-bit logic as the schedule
            // branch.
            val itemScope = p1 as LazyItemScopeImpl
            val index = (p2 as Number).toInt()
            var j: Int
            val composer = p3 as ComposerImpl
            val dirty = (p4 as Number).toInt()
            if ((dirty and 6) == 0) {
                j = dirty or if (composer.changed(itemScope)) 4 else 2
            } else {
                j = dirty
            }
            if ((dirty and 48) == 0) {
                j = j or if (composer.changed(index)) 32 else 16
            }
            if ((j and 147) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val segment = (items as List<*>).get(index) as TranscriptSegment
                composer.startReplaceGroup(-1852389789)
                // The outer Column spaces its children 2 dp apart and aligns them to the start. It
                // holds the header Row, the segment text and the markers.
                val spacedAligned = Arrangement.SpacedAligned(2f)
                val modifier = Modifier.Companion
                val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(spacedAligned, Alignment.Companion.Start, composer, 6)
                val compoundKeyHash = composer.compoundKeyHash
                val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                val materializedModifier = Actual_jvmKt.materializeModifier(composer, modifier)
                val constructor = ComposeUiNode.Companion.Constructor
                // The node is created on first insertion and reused on later recompositions. Each
                // node opened here must be closed by a matching endNode.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, columnMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The composite key hash is written on insertion, or when the stored value differs
                // from the current one.
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, materializedModifier, ComposeUiNode.Companion.SetModifier)
                // The header Row centres the speaker, the spacer and the timestamp vertically.
                val columnMeasurePolicy2 = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.Companion.CenterVertically, composer, 48)
                var compoundKeyHash2: Int = composer.compoundKeyHash
                val currentCompositionLocalScope2 = composer.currentCompositionLocalScope()
                val materializedModifier2 = Actual_jvmKt.materializeModifier(composer, modifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, columnMeasurePolicy2, ComposeUiNode.Companion.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, currentCompositionLocalScope2, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash2) {
                    `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash2, composer, compoundKeyHash2, setCompositeKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, materializedModifier2, ComposeUiNode.Companion.SetModifier)
                // The speaker is looked up on the meeting by the segment's speakerId. It is null
                // when no meeting is given.
                val speaker = (deleting as Meeting?)?.speaker(segment.speakerId)
                // Placeholder text appears only when the speaker's label is exactly "?" and the
                // meeting is RECORDING. Every other case, including a null speaker, falls through
                // to SpeakerBadge.
                if (speaker != null && speaker.label == "?") {
                    // This local shadows the field of the same name, so the status check reads the
                    // same meeting value.
                    val deleting = deleting as Meeting?
                    if (deleting != null) {
                        if (deleting.status == MeetingStatus.RECORDING) {
                            // The placeholder uses its own group key. The three SpeakerBadge paths
                            // share key -521128036, so the badge keeps the same slot whichever
                            // path reaches it.
                            composer.startReplaceGroup(-521309107)
                            val labelMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                            // In the default mask, 65530 leaves bits 0 and 2 clear, so the text
                            // and the onSurfaceVariant colour are used and every other parameter
                            // takes its default.
                            TextKt.Text__4IGK_g(
                                "Speaker not identified yet",
                                null,
                                (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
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
                                labelMedium,
                                composer,
                                6,
                                0,
                                65530,
                            )
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(-521128036)
                            Okio.SpeakerBadge(speaker, null, null, composer, 0, 6)
                            composer.endReplaceGroup()
                        }
                    } else {
                        composer.startReplaceGroup(-521128036)
                        Okio.SpeakerBadge(speaker, null, null, composer, 0, 6)
                        composer.endReplaceGroup()
                    }
                } else {
                    composer.startReplaceGroup(-521128036)
                    Okio.SpeakerBadge(speaker, null, null, composer, 0, 6)
                    composer.endReplaceGroup()
                }
                OffsetKt.Spacer(
                    composer, SizeKt.width_3ABfNKs(modifier, 8f)
                )
                // The mask 65534 clears only bit 0, so only the formatted start time and the
                // labelSmall style are applied.
                TextKt.Text__4IGK_g(
                    TranscriptFormatter.timestamp(segment.startMs),
                    null,
                    0L,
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
                    (composer.consume(TypographyKt.LocalTypography) as Typography).labelSmall,
                    composer,
                    0,
                    0,
                    65534,
                )
                // This closes the header Row. The segment text and the markers that follow go into
                // the outer Column.
                composer.endNode()
                TextKt.Text__4IGK_g(
                    segment.text,
                    null,
                    0L,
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
                    (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge,
                    composer,
                    0,
                    0,
                    65534,
                )
                // Bookmarks for this segment come from the map held in onEdit. A missing id gives
                // null, which becomes an empty list, so no markers are drawn.
                val list = (onEdit as Map<*, *>).get(segment.id) as List<Bookmark>?
                composer.startReplaceGroup(1996626592)
                val iterator = (if (list != null) list else emptyList<Bookmark>()).iterator()
                // These nested loops draw one bookmark marker per entry. They exit only through
                // the return once the bookmark iterator is exhausted.
                while (true) {
                    while (true) {
                        if (iterator.hasNext().not()) {
                            composer.endReplaceGroup()
                            // The interruption list is read only after every bookmark has been
                            // drawn, so gap markers always come after bookmark markers.
                            val list2 = (vm as Map<*, *>).get(segment.id) as List<Interruption>?
                            composer.startReplaceGroup(1996628539)
                            val iterator2 = (if (list2 != null) list2 else emptyList<Interruption>()).iterator()
                            while (iterator2.hasNext()) {
                                Okio.GapMarker(iterator2.next() as Interruption, null, composer, 0)
                            }
                            composer.endReplaceGroup()
                            // The calls here close the Column node, then the item group opened at
                            // the start of the segment branch.
                            composer.endNode()
                            composer.endReplaceGroup()
                            return unit
                        } else {
                            Okio.BookmarkMarker(iterator.next() as Bookmark, null, null, composer, 0, 6)
                        }
                    }
                }
            }
            // Control reaches this line only on the skip path, because the rendering path returns
            // from inside the bookmark loop.
            return unit
        }
        }
    }
}
