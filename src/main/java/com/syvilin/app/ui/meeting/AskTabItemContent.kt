/*
 * Chooses one of nine composable bodies by classId and runs it with the captured partial string.
 * The Compose runtime passes the composer as p2 and the changed bitmask as p3, and the two
 * row-scoped cases also receive a RowScope as p1. Cases 0 and 1 show a streaming answer once
 * partial is set, and until then they emit a Row with a small spinner and a status line. Cases 2
 * to 7 and the fallback each draw a single Text from partial, styled or decorated differently.
 * Every case first tests the changed bits against the composer's skipping flag and jumps to the
 * group end when nothing needs redrawing.
 */
package com.syvilin.app.ui.meeting

import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.core.app.NavUtils
import okio.Okio

/** Compose content lambdas extracted from lambda blocks. */
class AskTabItemContent(private val partial: String?, private val classId: Int) :
    Function3<Any, Any, Any, Any> {
    /**
     * classId is fixed at construction, so one instance renders the same case every time, and any
     * value outside 0 to 7 falls to the plain-text branch. Only cases 5 and 6 read p1, which they
     * cast to RowScope, so the other cases accept any p1.
     */
    override fun invoke(p1: Any, p2: Any, p3: Any): Any = when (classId) {
        0 -> {
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            // Skips only when the masked bits are exactly 0x10 and the composer reports skipping.
            // For example, a $changed of 0x10 masks to 0x10 and may skip, while 0x11 masks to 0x11
            // and always recomposes.
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                val p = partial
                // A non-null partial means answer text exists, so it replaces the waiting row.
                if (p != null) {
                    run {
                        // The two branches use different replace-group keys, so switching between
                        // streamed text and the spinner row replaces the group instead of reusing
                        // the other branch's slots.
                        `$composer`.startReplaceGroup(749630349)
                        // Passes the text, 340 and a changed mask of 48 to
                        // Okio.StreamingAnswer_ziNgDLE; case 1 passes 360 instead.
                        Okio.StreamingAnswer_ziNgDLE(p, 340f, `$composer`, 48)
                        `$composer`.end(false)
                    }
                } else {
                    `$composer`.startReplaceGroup(749743654)
                    // Emit a Row node: spinner, spacer and status text
                    val policy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, `$composer`, 48)
                    val compoundKeyHash = `$composer`.compoundKeyHash
                    val localMap = `$composer`.currentCompositionLocalScope()
                    val modifier = Actual_jvmKt.materializeModifier(`$composer`, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    // startReusableNode must come before createNode or useNode. A new node is
                    // created only while inserting, and otherwise the existing node is reused and
                    // its properties are set again below.
                    `$composer`.startReusableNode()
                    if (`$composer`.inserting) {
                        `$composer`.createNode(constructor)
                    } else {
                        `$composer`.useNode()
                    }
                    // Pushes the measure policy and the resolved composition locals onto the node
                    // through the ComposeUiNode setters.
                    AnchoredGroupPath.set_impl(`$composer`, policy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(`$composer`, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only when the node is new or the remembered hash
                    // differs, so ordinary recompositions skip this update.
                    if (`$composer`.inserting || `$composer`.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, `$composer`, compoundKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(`$composer`, modifier, ComposeUiNode.SetModifier)
                    // A 16 dp square spinner is followed by an 8 dp spacer that separates it from
                    // the status text.
                    ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                        SizeKt.size_3ABfNKs(Modifier, 16f),
                        0L, 2f, 0L, 0, `$composer`, 390, 26,
                    )
                    OffsetKt.Spacer(`$composer`, SizeKt.width_3ABfNKs(Modifier, 8f))
                    TextKt.Text__4IGK_g(
                        "Thinking…", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null,
                        (`$composer`.consume(TypographyKt.LocalTypography) as Typography).bodySmall, `$composer`, 6, 0,
                        65534,
                    )
                    // end(true) closes the Row node opened by startReusableNode, and end(false)
                    // then closes the replace group; reversing them would unbalance the composer's
                    // group stack.
                    `$composer`.end(true)
                    `$composer`.end(false)
                }
            }
            Unit
        }

        // Same shape as case 0, with its own group keys, 360 in place of 340, and a meeting-search
        // status line.
        1 -> {
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                val p = partial
                if (p != null) {
                    run {
                        `$composer`.startReplaceGroup(2083287340)
                        Okio.StreamingAnswer_ziNgDLE(p, 360f, `$composer`, 48)
                        `$composer`.end(false)
                    }
                } else {
                    `$composer`.startReplaceGroup(2083409542)
                    // Emit a Row node: spinner, spacer and status text
                    val policy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, `$composer`, 48)
                    val compoundKeyHash = `$composer`.compoundKeyHash
                    val localMap = `$composer`.currentCompositionLocalScope()
                    val modifier = Actual_jvmKt.materializeModifier(`$composer`, Modifier)
                    val constructor = ComposeUiNode.Constructor
                    `$composer`.startReusableNode()
                    if (`$composer`.inserting) {
                        `$composer`.createNode(constructor)
                    } else {
                        `$composer`.useNode()
                    }
                    AnchoredGroupPath.set_impl(`$composer`, policy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(`$composer`, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (`$composer`.inserting || `$composer`.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, `$composer`, compoundKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(`$composer`, modifier, ComposeUiNode.SetModifier)
                    ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                        SizeKt.size_3ABfNKs(Modifier, 16f),
                        0L, 2f, 0L, 0, `$composer`, 390, 26,
                    )
                    OffsetKt.Spacer(`$composer`, SizeKt.width_3ABfNKs(Modifier, 8f))
                    TextKt.Text__4IGK_g(
                        "Searching your meetings…", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null,
                        (`$composer`.consume(TypographyKt.LocalTypography) as Typography).bodySmall, `$composer`, 6, 0,
                        65534,
                    )
                    `$composer`.end(true)
                    `$composer`.end(false)
                }
            }
            Unit
        }

        2 -> {
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                // Typography and color are read from the theme's composition locals, so the label
                // follows theme changes.
                val labelLarge = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                val primary = (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                // The Kotlin $default mask 12 sets bits 2 and 3, so only the first two values, 4
                // and 8, are used and the other two padding sides keep their defaults.
                val modifier = OffsetKt.`padding_qDBjuR0$default`(Modifier, 4f, 8f, 0f, 0f, 12)
                `$composer`.startReplaceGroup(-79772326)
                // Composer.Empty marks an unset slot, so the heading lambda is built and stored
                // only on first composition. The same instance is reused afterwards, which keeps
                // the semantics modifier's input stable.
                var headingSemantics = `$composer`.rememberedValue()
                if (headingSemantics === Composer.Empty) {
                    headingSemantics = { receiver: SemanticsPropertyReceiver -> receiver.heading() }
                    `$composer`.updateRememberedValue(headingSemantics)
                }
                `$composer`.end(false)
                // Marks the text as a heading for accessibility services without merging
                // descendants.
                @Suppress("UNCHECKED_CAST")
                val semanticsModifier = SemanticsModifierKt.semantics(
                    modifier,
                    false,
                    headingSemantics as (SemanticsPropertyReceiver) -> Unit,
                )
                TextKt.Text__4IGK_g(
                    partial, semanticsModifier, primary, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, labelLarge, `$composer`, 0, 0, 65528,
                )
            }
            Unit
        }

        3 -> {
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                // Kotlin string concatenation turns a null partial into the text "Use null".
                TextKt.Text__4IGK_g(
                    "Use " + partial, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, `$composer`, 0, 0, 131070,
                )
            }
            Unit
        }

        4 -> {
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                // A null partial falls back to "No owner", drawn in the theme's titleSmall style.
                TextKt.Text__4IGK_g(
                    partial ?: "No owner", null, 0L, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null,
                    (`$composer`.consume(TypographyKt.LocalTypography) as Typography).titleSmall, `$composer`, 0, 0,
                    65534,
                )
            }
            Unit
        }

        5 -> {
            // p1 must be a RowScope here, or the cast throws.
            val `$this$OutlinedButton` = p1 as RowScope
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            var `$dirty` = `$changed`
            // When the caller left the mask-6 bits unset, the composer is asked whether the scope
            // changed: 4 is added if it changed and 2 if it is the same.
            if ((`$changed` and 6) == 0) {
                `$dirty` = `$dirty` or if (`$composer`.changed(`$this$OutlinedButton`)) 4 else 2
            }
            // For example, $changed 0x10 with an unchanged scope gives $dirty 0x12, which masks to
            // 18 and may skip. A changed scope gives 0x14, which masks to 0x10, so the body
            // recomposes.
            if ((`$dirty` and 0x13) == 18 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                // weight(1f, true) lets the label fill the width left over after the icon, which
                // pushes the dropdown arrow to the row's end.
                val modifier = with(`$this$OutlinedButton`) { Modifier.weight(1f, true) }
                TextKt.Text__4IGK_g(
                    partial, modifier, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, `$composer`, 0, 0, 131068,
                )
                // The content description states the button's purpose for screen readers; case 6
                // differs only in this description.
                IconKt.Icon_ww6aTOc(NavUtils.getArrowDropDown(), "Choose the notes format", null, 0L, `$composer`, 48, 12)
            }
            Unit
        }

        6 -> {
            val `$this$OutlinedButton` = p1 as RowScope
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            var `$dirty` = `$changed`
            if ((`$changed` and 6) == 0) {
                `$dirty` = `$dirty` or if (`$composer`.changed(`$this$OutlinedButton`)) 4 else 2
            }
            if ((`$dirty` and 0x13) == 18 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                val modifier = with(`$this$OutlinedButton`) { Modifier.weight(1f, true) }
                TextKt.Text__4IGK_g(
                    partial, modifier, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, `$composer`, 0, 0, 131068,
                )
                IconKt.Icon_ww6aTOc(NavUtils.getArrowDropDown(), "Choose the project", null, 0L, `$composer`, 48, 12)
            }
            Unit
        }

        7 -> {
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                val labelLarge = (`$composer`.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                val primary = (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary
                // Mask 13 sets bits 0, 2 and 3, so only the second value, 4, is applied and the
                // other sides keep their defaults.
                val modifier = OffsetKt.`padding_qDBjuR0$default`(Modifier, 0f, 4f, 0f, 0f, 13)
                // Unlike case 2, this primary-colored label carries no heading semantics or
                // remembered state.
                TextKt.Text__4IGK_g(
                    partial, modifier, primary, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, labelLarge, `$composer`, 48, 0, 65528,
                )
            }
            Unit
        }

        else -> {
            // Fallback for every other classId: plain text from partial in the default style.
            val `$composer` = p2 as ComposerImpl
            val `$changed` = p3 as Int
            if ((`$changed` and 0x11) == 0x10 && `$composer`.skipping) {
                `$composer`.skipToGroupEnd()
            } else {
                TextKt.Text__4IGK_g(
                    partial, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                    0, null, null, `$composer`, 0, 0, 131070,
                )
            }
            Unit
        }
    }
}
