/*
 * Renders one row of the ask-tab chat list. The lazy list calls invoke with its item scope and an
 * index, and the message at that index is drawn as a rounded bubble inside a full-width Box. The
 * Box aligns user messages to the end and all others to the start. The bubble color comes from the
 * theme, chosen by error state first and role second. Drawing the inside of the bubble is left to
 * AskMessageBubbleContent, which receives the message along with the meeting, view model, settings
 * callback, thinking flag and speaking state captured here.
 */
package com.syvilin.app.ui.meeting

import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.SurfaceKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.Meeting

/**
 * The fields are captured once per instance and passed unchanged into every bubble's content
 * lambda; items must cover every index the list requests.
 */
class AskTabItems(
    private val items: List<ChatMessage>,
    private val meeting: Meeting,
    private val vm: MeetingViewModel,
    private val onOpenSettings: (String) -> Unit,
    private val thinking: Boolean,
    private val speakingDelegate: MutableState<*>,
) : Function4<LazyItemScopeImpl, Int, ComposerImpl, Int, Unit> {
    override fun invoke(
        `$this$itemsIndexed`: LazyItemScopeImpl,
        index: Int,
        `$composer`: ComposerImpl,
        `$changed`: Int,
    ) {
        var `$dirty` = `$changed`
        // When the caller left them unknown, the scope (mask 0x6) and the index (mask 0x30) each
        // get changed bits: 4 or 2 for the scope, and 32 or 16 for the index.
        if ((`$changed` and 0x6) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2
        }
        if ((`$changed` and 0x30) == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // For example, $changed 0x80 with both values unchanged gives 0x80 or 2 or 16, which is
        // 0x92 and masks to 146, so the row skips when the composer allows it. A new index gives
        // 0xA2, which masks to 0x82, so the row recomposes.
        if ((`$dirty` and 0x93) != 146 || !`$composer`.skipping) {
            // The index must lie within items, or the lookup throws.
            val msg = items[index]
            run {
                `$composer`.startReplaceGroup(746154258)
                val alignEnd = msg.role == ChatRole.USER
                // Emit a full-width Box node aligning the bubble to the user's or the assistant's side
                val boxModifier = SizeKt.fillMaxWidth(Modifier, 1f)
                // Only the USER role is end-aligned; every other role sits at the start.
                val policy = BoxKt.maybeCachedBoxMeasurePolicy(
                    if (alignEnd) Alignment.CenterEnd
                    else Alignment.CenterStart,
                    false,
                )
                val compoundKeyHash = `$composer`.compoundKeyHash
                val localMap = `$composer`.currentCompositionLocalScope()
                val materialized = Actual_jvmKt.materializeModifier(`$composer`, boxModifier)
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
                AnchoredGroupPath.set_impl(`$composer`, materialized, ComposeUiNode.SetModifier)
                val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16f)
                // Error takes precedence over role, so a user message with isError still gets
                // errorContainer instead of primaryContainer.
                val color = if (msg.isError) {
                    // Each color read sits in its own keyed replace group, so a change of branch
                    // between recompositions replaces that group.
                    `$composer`.startReplaceGroup(219128479)
                    val errorContainer = (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).errorContainer
                    `$composer`.end(false)
                    errorContainer
                } else if (alignEnd) {
                    `$composer`.startReplaceGroup(219131073)
                    val primaryContainer = (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primaryContainer
                    `$composer`.end(false)
                    primaryContainer
                } else {
                    `$composer`.startReplaceGroup(219133733)
                    val surfaceContainerHigh = (`$composer`.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).surfaceContainerHigh
                    `$composer`.end(false)
                    surfaceContainerHigh
                }
                // The bubble width is constrained through widthIn with 340 dp. The content lambda
                // is remembered under key 1225153822, so the same instance is kept across
                // recompositions.
                SurfaceKt.Surface_T9BRK9s(
                    SizeKt.`widthIn_VpY3zN4$default`(Modifier, 340f),
                    shape,
                    color,
                    0L, 0f, 0f, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        1225153822,
                        AskMessageBubbleContent(msg, alignEnd, meeting, vm, onOpenSettings, thinking, speakingDelegate),
                        `$composer`,
                    ),
                    `$composer`, 12582918, 120,
                )
                // end(true) closes the Box node, and end(false) then closes replace group
                // 746154258, matching the order in which they were opened.
                `$composer`.end(true)
                `$composer`.end(false)
            }
        } else `$composer`.skipToGroupEnd()

    }
}
