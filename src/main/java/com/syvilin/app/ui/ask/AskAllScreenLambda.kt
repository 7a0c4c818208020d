/*
 * Draws one of two Compose UIs through a single Function3, chosen by classId. With classId 0 it
 * draws the ask screen inside scaffold padding: a scope row, then either an intro with suggestion
 * chips or a lazy message list, then an input row with a send or stop button. With classId 1 it
 * draws a PrepCard inside a lazy list item. Both bodies follow the same composer pattern: compare
 * inputs with changed or changedInstance, reuse remembered callbacks unless a key changed or the
 * slot is empty, and close every started group or node with a matching end. The same fields hold
 * different types for each constructor, so each body casts them back to the types its constructor
 * stored.
 */
package com.syvilin.app.ui.ask

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.FlowLayoutKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.core.os.BundleKt
import com.syvilin.app.`AppContainer$searchIndex$2$1`
import com.syvilin.app.ui.home.HomeScreenKt
import com.syvilin.app.ui.home.`HomeScreenKt$$ExternalSyntheticLambda8`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$11$2`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$14$1`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$14$3$1`
import com.syvilin.app.ui.home.HomeViewModel
import com.syvilin.app.ui.meeting.`MeetingScreenKt$$ExternalSyntheticLambda17`
import com.syvilin.app.ui.meeting.`MeetingTabsKt$$ExternalSyntheticLambda10`
import com.syvilin.core.ask.AskScope
import com.syvilin.core.calendar.MeetingPrep.Prep
import com.syvilin.core.search.`TranscriptIndex$lines$1`
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.internal.ContextScope
import okhttp3.`Headers$Companion`

// Holds two composable lambda bodies, picked by classId; the fields carry different
// values depending on which constructor was used.
class `AskAllScreenKt$AskAllScreen$5` : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Set to 0 by the first constructor and 1 by the second; invoke sends every value other than 0
     * to the prep-card body.
     */
    @JvmField val classId: Int
    /**
     * Holds an AskAllViewModel when classId is 0 and a Prep when classId is 1; each body casts it
     * to its own type.
     */
    @JvmField val vm: Any?
    @JvmField val listState: Any?
    @JvmField val messagesDelegate: MutableState<*>
    /**
     * In mode 0 this callback is captured by the message-list content lambda; in mode 1 it holds
     * onOpenEvent and is captured by the card's open callback.
     */
    @JvmField val onOpenSource: Function1<*, *>
    /**
     * Keeps the same role in both modes: it is passed into the message-list content lambda or
     * straight to PrepCard.
     */
    @JvmField val onOpenSettings: Function1<*, *>
    /**
     * In mode 0 a MutableState whose Boolean switches between the stop and send buttons and,
     * together with the message list, decides whether the intro shows; in mode 1 it holds the
     * Context.
     */
    @JvmField val thinkingDelegate: Any?
    @JvmField val partial: Any?
    @JvmField val scopeDelegate: Any?
    @JvmField val choicesDelegate: Any?
    @JvmField val projectsDelegate: Any?
    @JvmField val inputDelegate: Any?

    constructor(
        vm: AskAllViewModel,
        listState: LazyListState,
        messagesDelegate: MutableState<*>,
        onOpenSource: Function1<*, *>,
        onOpenSettings: Function1<*, *>,
        thinkingDelegate: MutableState<*>,
        partial: String,
        scopeDelegate: MutableState<*>,
        choicesDelegate: MutableState<*>,
        projectsDelegate: MutableState<*>,
        inputDelegate: MutableState<*>
    ) {
        // Each argument is stored in the field with the same name, so invokeImpl0 reads the fields
        // directly as named.
        classId = 0
        this.vm = vm
        this.listState = listState
        this.messagesDelegate = messagesDelegate
        this.onOpenSource = onOpenSource
        this.onOpenSettings = onOpenSettings
        this.thinkingDelegate = thinkingDelegate
        this.partial = partial
        this.scopeDelegate = scopeDelegate
        this.choicesDelegate = choicesDelegate
        this.projectsDelegate = projectsDelegate
        this.inputDelegate = inputDelegate
    }

    /**
     * Arguments are stored in fields whose names do not match them, and invokeImpl1 reads them
     * back through those field names with casts.
     */
    constructor(
        preparation: Prep,
        onOpenEvent: Function1<*, *>,
        thinking: MutableState<*>,
        missing: Function0<*>,
        context: Context,
        scope: ContextScope,
        homeViewModel: HomeViewModel,
        audioPickerLauncher: ManagedActivityResultLauncher<*, *>,
        onOpenSettings: Function1<*, *>,
        onRunTranscription: Function1<*, *>,
        snackbarHostState: SnackbarHostState
    ) {
        // Mapping: preparation to vm, onOpenEvent to onOpenSource, thinking to messagesDelegate,
        // missing to listState, context to thinkingDelegate, scope to scopeDelegate, homeViewModel
        // to choicesDelegate, audioPickerLauncher to projectsDelegate, onRunTranscription to
        // inputDelegate and snackbarHostState to partial.
        classId = 1
        this.vm = preparation
        this.onOpenSource = onOpenEvent
        this.messagesDelegate = thinking
        this.listState = missing
        this.thinkingDelegate = context
        this.scopeDelegate = scope
        this.choicesDelegate = homeViewModel
        this.projectsDelegate = audioPickerLauncher
        this.onOpenSettings = onOpenSettings
        this.inputDelegate = onRunTranscription
        this.partial = snackbarHostState
    }

    /**
     * p3 is the change bitmask passed as a Number. Mode 0 expects the scaffold's PaddingValues as
     * p1, and mode 1 expects the lazy item scope. An argument of the wrong type throws
     * ClassCastException at the cast.
     */
    override operator fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> invokeImpl0(
                p1 as PaddingValues,
                p2 as ComposerImpl,
                (p3 as Number).toInt()
            )
            else -> invokeImpl1(
                p1 as LazyItemScopeImpl,
                p2 as ComposerImpl,
                (p3 as Number).toInt()
            )
        }
    }

    private fun invokeImpl0(
        pad: PaddingValues, composer: ComposerImpl, changed: Int
    ) {
        var changed = changed
        // When the low two bits are 0, the caller has not said whether pad changed, so the
        // composer compares it itself. For example, changed=0 with new padding becomes 0x4, and
        // with the same padding becomes 0x2.
        if ((changed and 0x6) == 0) {
            changed = changed or if (composer.changed(pad)) 0x4 else 0x2
        }
        // The mask 0x13 equal to 0x12 means pad is known unchanged (0x2 set, 0x1 clear) and bit
        // 0x10 is set. For example, 0x12 skips the body when the composer is skipping, while 0x14
        // gives 0x10 and recomposes.
        if ((changed and 0x13) == 0x12 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val companion = Modifier.Companion
            // Padding is applied first, then the column fills the size that remains, and
            // imePadding is added last so the input row rises above the on-screen keyboard.
            val modifier = OffsetKt.imePadding(
                OffsetKt.padding(companion, pad).then(SizeKt.FillWholeMaxSize)
            )
            val start = Alignment.Start
            // The outer column stacks its children from the top and aligns them at the start.
            val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, start, composer, 0)
            val compoundKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalScope()
            val materialized = Actual_jvmKt.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Constructor
            // A layout node is emitted in this order: start a reusable node, create it on first
            // insertion or reuse the existing one, then set the measure policy, locals, key hash
            // and modifier. The matching end(true) comes at the very end of the body.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            AnchoredGroupPath.set_impl(composer, columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            AnchoredGroupPath.set_impl(composer, localMap, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written only on insertion or when the remembered hash differs, which
            // avoids rewriting a node that has not changed.
            if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
            }
            val setModifier = ComposeUiNode.SetModifier
            AnchoredGroupPath.set_impl(composer, materialized, setModifier)

            // The scope row reads the current AskScope and a Pair held by choicesDelegate, whose
            // first element is the project list and whose second is the source list.
            val scopeState = scopeDelegate as MutableState<*>
            val askScope = scopeState.value as AskScope
            val choicesState = choicesDelegate as MutableState<*>
            val projects = (choicesState.value as Pair<*, *>).first as List<*>
            val sources = (choicesState.value as Pair<*, *>).second as List<*>
            // This replace group remembers a function reference to model.setScope. It is rebuilt
            // only when the model instance changes or the slot is empty, so ScopeRow receives the
            // same callback across recompositions.
            composer.startReplaceGroup(816890074)
            val model = vm as AskAllViewModel
            val modelChanged = composer.changedInstance(model)
            var setScope = composer.rememberedValue()
            val emptySlot = Composer.Empty
            if (modelChanged || setScope === emptySlot) {
                setScope = `TranscriptIndex$lines$1`(
                    1, model, AskAllViewModel::class.java, "setScope",
                    "setScope(Lcom/syvilin/core/ask/AskScope;)V", 0, 4
                )
                composer.updateRememberedValue(setScope)
            }
            val setScopeRef = setScope as FunctionReferenceImpl
            // Closes replace group 816890074; every startReplaceGroup here needs a matching
            // end(false), or the slot table goes out of step.
            composer.end(false)
            // Receives the current scope, both choice lists, the setter reference and the list
            // held by projectsDelegate.
            `Headers$Companion`.ScopeRow(
                askScope, projects, sources, setScopeRef as Function1<*, *>,
                (projectsDelegate as MutableState<*>).value as List<*>, composer, 0
            )

            val messagesState = messagesDelegate
            val noMessages = (messagesState.value as List<*>).isEmpty()
            val thinkingState = thinkingDelegate as MutableState<*>
            val inputState = inputDelegate as MutableState<*>
            // The intro shows only while there are no messages and nothing is thinking. As soon as
            // thinking turns true, the list branch is used even when the message list is still
            // empty.
            if (noMessages && !(thinkingState.value as Boolean)) {
                // Empty state: intro text and suggestion chips
                composer.startReplaceGroup(-446091944)
                // The intro column takes the weight left in the outer column, scrolls vertically
                // with remembered scroll state, and pads 16 on every side.
                val introModifier = OffsetKt.padding_3ABfNKs(
                    BorderKt.`verticalScroll$default`(
                        ColumnScopeInstance.`weight$default`(companion),
                        BorderKt.rememberScrollState(composer)
                    ),
                    16f
                )
                // Intro items are spaced 8 apart.
                val introPolicy = ColumnKt.columnMeasurePolicy(Arrangement.SpacedAligned(8f), start, composer, 6)
                val introKeyHash = composer.compoundKeyHash
                val introMap = composer.currentCompositionLocalScope()
                val introMaterialized = Actual_jvmKt.materializeModifier(composer, introModifier)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, introPolicy, setMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, introMap, setLocals)
                if (composer.inserting || composer.rememberedValue() != introKeyHash) {
                    `IntListKt$$ExternalSyntheticOutline0`.m(introKeyHash, composer, introKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, introMaterialized, setModifier)
                val localTypography = TypographyKt.LocalTypography
                val titleMedium = (composer.consume(localTypography) as Typography).titleMedium
                TextKt.Text__4IGK_g(
                    "Ask about everything you've recorded", null, 0L, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, titleMedium, composer, 6, 0, 65534
                )
                val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
                TextKt.Text__4IGK_g(
                    "SyviLin finds the meetings and moments that matter and answers from them. " +
                        "Tap a source to jump to it.",
                    null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant,
                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 6,
                    0, 65530
                )
                // The chips wrap across lines with 6 spacing; their content lambda captures the
                // model and inputState and is remembered under its own key.
                FlowLayoutKt.FlowRow(
                    null, Arrangement.SpacedAligned(6f), null, 0, 0, null,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1283732884,
                        `HomeScreenKt$HomeScreen$11$2`(model, 1, inputState), composer
                    ),
                    composer, 1572912, 61
                )
                // end(true) closes the intro column node, then end(false) closes replace group
                // -446091944.
                composer.end(true)
                composer.end(false)
            } else {
                // The list branch uses a separate replace group key, so switching between intro
                // and list swaps whole groups.
                composer.startReplaceGroup(-444917199)
                val listModifier = ColumnScopeInstance.`weight$default`(companion)
                val spacing = 16f
                val contentPadding = PaddingValuesImpl(spacing, spacing, spacing, spacing)
                val arrangement = Arrangement.SpacedAligned(10f)
                composer.startReplaceGroup(816939809)
                // The content lambda is rebuilt when messagesState, onOpenSource, onOpenSettings,
                // thinkingState or the partial text changes. partial is a String fixed when this
                // object is built, so new partial text arrives with a new instance.
                val sourceChanged = composer.changed(messagesState) or composer.changed(onOpenSource)
                val settingsChanged = sourceChanged or composer.changed(onOpenSettings) or composer.changed(thinkingState)
                val partialText = partial as String
                val listChanged = settingsChanged or composer.changed(partialText)
                var content = composer.rememberedValue()
                if (listChanged || content === emptySlot) {
                    content = `MeetingScreenKt$$ExternalSyntheticLambda17`(
                        messagesState, onOpenSource, onOpenSettings, thinkingState, partialText, 1
                    )
                    composer.updateRememberedValue(content)
                }
                val contentFn = content as Function1<*, *>
                composer.end(false)
                // The LazyColumn is weighted to fill the height between the scope row and the
                // input row. It uses the passed listState, so scroll position lives outside this
                // body, with padding 16 on all sides and spacing 10 between items.
                BundleKt.LazyColumn(
                    listModifier, listState as LazyListState, contentPadding, false, arrangement, null,
                    null, false, contentFn, composer, 24960, 232
                )
                composer.end(false)
            }

            // Input row
            val rowModifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(companion, 1f), 8f)
            // The input row spans the full width with 8 padding and centers its children
            // vertically.
            val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
            val rowKeyHash = composer.compoundKeyHash
            val rowMap = composer.currentCompositionLocalScope()
            val rowMaterialized = Actual_jvmKt.materializeModifier(composer, rowModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
            AnchoredGroupPath.set_impl(composer, rowMap, setLocals)
            if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                `IntListKt$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, rowKeyHash, setKeyHash)
            }
            AnchoredGroupPath.set_impl(composer, rowMaterialized, setModifier)
            val inputText = inputState.value as String
            // The field takes weight 1 with fill true, so the icon button keeps its own width and
            // the field takes the rest.
            val fieldModifier = RowScopeInstance.weight(companion, 1f, true)
            composer.startReplaceGroup(-1748368517)
            val inputChanged = composer.changed(inputState)
            var onValueChange = composer.rememberedValue()
            // The value-change callback captures inputState and is rebuilt only when that state
            // object changes.
            if (inputChanged || onValueChange === emptySlot) {
                onValueChange = `MeetingTabsKt$$ExternalSyntheticLambda10`(inputState, 1)
                composer.updateRememberedValue(onValueChange)
            }
            val onValueChangeFn = onValueChange as Function1<*, *>
            composer.end(false)
            // The placeholder lambda captures scopeState, so the placeholder can follow the
            // current scope.
            val placeholder = ThreadMap_jvmKt.rememberComposableLambda(
                1632349011,
                `HomeScreenKt$HomeScreen$14$1`(scopeState, 1), composer
            )
            OutlinedTextFieldKt.OutlinedTextField(
                inputText, onValueChangeFn, fieldModifier, false, false, null, null,
                placeholder, null, null, null, null, null, false, null, null, null, false, 4, 0, null, null,
                null, composer, 12582912, 100663296, 0, 8126328
            )
            // While thinking, the button is a stop control; otherwise it is a send control. Each
            // uses its own replace group key.
            if (thinkingState.value as Boolean) {
                composer.startReplaceGroup(1635425669)
                composer.startReplaceGroup(-1748358411)
                val stopChanged = composer.changedInstance(model)
                var onStop = composer.rememberedValue()
                if (stopChanged || onStop === emptySlot) {
                    // This is a reference to model.stop, rebuilt only when the model instance
                    // changes.
                    onStop = `AppContainer$searchIndex$2$1`(
                        0, model, AskAllViewModel::class.java, "stop",
                        "stop()V", 0, 10
                    )
                    composer.updateRememberedValue(onStop)
                }
                val onStopRef = onStop as FunctionReferenceImpl
                composer.end(false)
                CardKt.IconButton(
                    onStopRef as Function0<*>, null, false, null, null,
                    `ComposableSingletons$AskAllScreenKt`.lambda_4, composer, 196608, 30
                )
                // Closes the outer replace group 1635425669 after the inner one was closed above.
                composer.end(false)
            } else {
                composer.startReplaceGroup(1635576856)
                composer.startReplaceGroup(-1748353604)
                val sendChanged = composer.changedInstance(model) or composer.changed(inputState)
                var onSend = composer.rememberedValue()
                if (sendChanged || onSend === emptySlot) {
                    // The send lambda captures inputState and the model, and is rebuilt when
                    // either changes.
                    onSend = `HomeScreenKt$$ExternalSyntheticLambda8`(inputState, 1, model)
                    composer.updateRememberedValue(onSend)
                }
                val onSendFn = onSend as Function0<*>
                composer.end(false)
                // Send is enabled only when the input is not blank. For example, "   " disables it
                // and "hi" enables it.
                CardKt.IconButton(
                    onSendFn, null, !(inputState.value as String).isBlank(), null,
                    null, `ComposableSingletons$AskAllScreenKt`.lambda_5, composer, 196608, 26
                )
                composer.end(false)
            }
            // The first end(true) closes the input row node and the second closes the outer column
            // node.
            composer.end(true)
            composer.end(true)
        }
    }

    private fun invokeImpl1(
        scope: LazyItemScopeImpl, composer: ComposerImpl, changed: Int
    ) {
        // The item scope is never compared here. The body is skipped only when the caller's mask
        // has 0x10 set and 0x1 clear and the composer is skipping. For example, 0x10 skips, and
        // 0x11 recomposes.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startReplaceGroup(1271905440)
            val onOpenEvent = onOpenSource
            val openChanged = composer.changed(onOpenEvent)
            val preparation = vm as Prep
            // The open callback captures onOpenEvent and the preparation, and is rebuilt when
            // either changes.
            val openOrPrepChanged = openChanged or composer.changedInstance(preparation)
            var onOpen = composer.rememberedValue()
            val emptySlot = Composer.Empty
            if (openOrPrepChanged || onOpen === emptySlot) {
                onOpen = `HomeScreenKt$$ExternalSyntheticLambda8`(onOpenEvent, 3, preparation)
                composer.updateRememberedValue(onOpen)
            }
            val onOpenFn = onOpen as Function0<*>
            composer.end(false)
            composer.startReplaceGroup(1271908448)
            // The keys for the missing-item callback are the thinking state, the missing function,
            // the context, the coroutine scope, the home view model and the audio picker launcher.
            val stateChanged = composer.changed(messagesDelegate) or composer.changed(listState as Function0<*>) or
                composer.changedInstance(thinkingDelegate as Context)
            val coroutineScope = scopeDelegate as ContextScope
            val scopeChanged = stateChanged or composer.changedInstance(coroutineScope)
            val homeViewModel = choicesDelegate as HomeViewModel
            val anyChanged = scopeChanged or composer.changedInstance(homeViewModel) or
                composer.changedInstance(projectsDelegate as ManagedActivityResultLauncher<*, *>)
            var onMissing = composer.rememberedValue()
            if (anyChanged || onMissing === emptySlot) {
                val context = thinkingDelegate as Context
                val missing = listState as Function0<*>
                val audioPickerLauncher = projectsDelegate as ManagedActivityResultLauncher<*, *>
                val thinking = messagesDelegate
                val snackbarHostState = partial as SnackbarHostState
                // The callback captures all of these along with the snackbar host state.
                onMissing = `HomeScreenKt$HomeScreen$14$3$1`(
                    missing, audioPickerLauncher, thinking, context, coroutineScope, homeViewModel,
                    snackbarHostState, 1
                )
                composer.updateRememberedValue(onMissing)
            }
            val onMissingRef = onMissing as FunctionReferenceImpl
            composer.end(false)
            // PrepCard receives the preparation, both remembered callbacks, onOpenSettings, and
            // the transcription callback stored in inputDelegate.
            HomeScreenKt.PrepCard(
                preparation, onOpenFn, onMissingRef as Function0<*>, onOpenSettings,
                inputDelegate as Function1<*, *>, composer, 0
            )
        }
    }
}
