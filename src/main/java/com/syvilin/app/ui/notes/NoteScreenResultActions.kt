/*
 * Renders the two pieces of an AI result dialog, chosen by flags. With 0 it shows result.label as
 * text. Any other value lays out result.text as markdown inside a column built directly against
 * the composer, with a vertical scroll state remembered here. The column steps follow a fixed
 * order: the measure policy and locals are gathered, the node is created or reused, its properties
 * are written, the content is emitted, and end(true) closes the node.
 */
package com.syvilin.app.ui.notes

import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import okio.Okio

/** AI result dialog parts: the label, and the result text in a scrollable column. */
class NoteScreenResultActions(
    val result: AiResult,
    val flags: Int
) : (ComposerImpl, Int) -> Unit {

    override fun invoke(composer: ComposerImpl, i: Int) {
        if (i and 0b11 == 0b10 && composer.skipping) { composer.skipToGroupEnd(); return }
        when (flags) {
            0 -> TextKt.Text__4IGK_g(result.label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                0, null, null, composer, 0, 0, 131070)
            else -> {
                // Column capped at 420 dp tall that scrolls vertically.
                val modifier = BorderKt.`verticalScroll$default`(SizeKt.`heightIn_VpY3zN4$default`(Modifier, 0.0f, 420f, 1),
                    BorderKt.rememberScrollState(composer))
                // Children stack from the top and align to the start edge.
                val policy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val materialized = Actual_jvmKt.materializeModifier(composer, modifier)
                val constructor = ComposeUiNode.Companion.Constructor
                composer.startReusableNode()
                // On first insertion a new layout node is created; on later compositions the
                // existing node is reused, so the properties below are written to the right node.
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The composite key hash is written only for a new node, or when the remembered
                // hash no longer matches the current one.
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                Okio.MarkdownText_FNF3uiM(result.text, null, 0L, composer, 0)
                composer.end(true)
            }
        }
    }
}
