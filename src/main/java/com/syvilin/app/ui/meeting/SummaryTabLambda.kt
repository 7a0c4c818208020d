/*
 * Draws one of three composable bodies, and which one depends on the constructor that built the
 * object. Each constructor stores its arguments in the same nine fields and sets classId, and
 * invoke casts those fields back to the types that constructor stored. Branch 0 emits a
 * horizontally scrolling row of project, format, agenda and progress controls for a
 * MeetingViewModel. Branch 1 emits a column with a status banner, a recording notice, a scrollable
 * tab row and the selected tab's content. The last branch gives a LazyColumn a remembered item
 * builder for a SettingsViewModel. Because each field's meaning changes with classId, a branch
 * must only read fields the way its own constructor filled them.
 */
package com.syvilin.app.ui.meeting

import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.BorderKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ChipKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TabRowKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.core.os.BundleKt
import androidx.lifecycle.ViewModel
import androidx.tracing.Trace
import com.syvilin.app.`AppContainer$searchIndex$2$1`
import com.syvilin.app.ui.ask.`AskFiltersKt$$ExternalSyntheticLambda4`
import com.syvilin.app.ui.ask.`AskFiltersKt$$ExternalSyntheticLambda6`
import com.syvilin.app.ui.home.`HomeScreenKt$$ExternalSyntheticLambda8`
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.tasks.`TasksTabKt$$ExternalSyntheticLambda0`
import com.syvilin.core.ai.`RedactingLlm$$ExternalSyntheticLambda1`
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.search.`TranscriptIndex$lines$1`
import kotlin.UnsignedKt
import kotlin.collections.SetsKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlinx.coroutines.channels.`BufferedChannel$$ExternalSyntheticLambda0`

// Several composable bodies share this class and are picked by classId:
// 0 draws the summary toolbar row, 1 the meeting content below the scaffold,
// 2 the settings list.
@Suppress("UNCHECKED_CAST")
class SummaryTabLambda : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Picks the branch of invoke: the constructors set it to 2, 0 or 1, and as a val it never
     * changes afterwards.
     */
    val classId: Int
    /**
     * Branch 0 stores the agenda-editing state here, branch 1 stores the busy-set state, and
     * branch 2 stores the first settings state, so each branch casts it differently.
     */
    val editingAgenda: MutableState<*>
    /**
     * Holds the project-list state in branch 0, the transcript query String in branch 1 and the
     * second settings state in branch 2; it is typed Any? so all three fit.
     */
    val projects: Any?
    val customFormats: MutableState<*>
    /**
     * Holds a Meeting in branches 0 and 1 but the fourth MutableState in branch 2, so every read
     * casts it to that branch's type.
     */
    val meeting: Any?
    val vm: ViewModel
    /**
     * Branches 0 and 1 store a Function1 that opens a project here, while branch 2 stores its
     * fifth state.
     */
    val onOpenProject: Any?
    val busy: Any?
    val onOpenFormats: Any?

    constructor(
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        fourthState: MutableState<*>,
        fifthState: MutableState<*>,
        sixthState: MutableState<*>,
        seventhState: MutableState<*>,
        settingsViewModel: SettingsViewModel,
    ) {
        // Settings constructor: the fourth state goes into meeting, the fifth into onOpenProject,
        // the sixth into busy and the seventh into onOpenFormats, and branch 2 reads them back
        // from exactly these slots.
        classId = 2
        editingAgenda = firstState
        projects = secondState
        customFormats = thirdState
        meeting = fourthState
        vm = settingsViewModel
        onOpenProject = fifthState
        busy = sixthState
        onOpenFormats = seventhState
    }

    /**
     * Toolbar constructor for branch 0: the fields keep the meaning their names suggest, with busy
     * holding a Set and projects and customFormats holding list states.
     */
    constructor(
        meeting: Meeting,
        viewModel: MeetingViewModel,
        onOpenProject: Function1<*, *>,
        busy: Set<*>,
        onOpenFormats: Function0<*>,
        editingAgenda: MutableState<*>,
        projects: MutableState<*>,
        customFormats: MutableState<*>,
    ) {
        classId = 0
        this.meeting = meeting
        vm = viewModel
        this.onOpenProject = onOpenProject
        this.busy = busy
        this.onOpenFormats = onOpenFormats
        this.editingAgenda = editingAgenda
        this.projects = projects
        this.customFormats = customFormats
    }

    /**
     * Content constructor for branch 1: summaryAction goes into busy, summaryFormatAction into
     * onOpenFormats, transcriptQuery into projects, selectedTab into customFormats and busyState
     * into editingAgenda, and branch 1 casts each one back from these slots.
     */
    constructor(
        meeting: Meeting,
        viewModel: MeetingViewModel,
        onOpenProject: Function1<*, *>,
        summaryAction: Function1<*, *>,
        summaryFormatAction: Function1<*, *>,
        transcriptQuery: String,
        selectedTab: ParcelableSnapshotMutableIntState,
        busyState: MutableState<*>,
    ) {
        classId = 1
        this.meeting = meeting
        vm = viewModel
        this.onOpenProject = onOpenProject
        busy = summaryAction
        onOpenFormats = summaryFormatAction
        projects = transcriptQuery
        customFormats = selectedTab
        editingAgenda = busyState
    }

    /**
     * p2 is the composer and p3 carries the changed flags as a Number. p1 is ignored in branch 0
     * and is the surrounding PaddingValues in the other branches. Every path returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // rememberedValue returns this marker when a slot holds nothing yet, and every remember
        // block below compares against it by identity to detect the first composition.
        val empty = `Composer$Companion`.Empty
        val companion = `Modifier$Companion`.`$$INSTANCE`
        when (classId) {
            0 -> {
                val composer = p2 as ComposerImpl
                val changed = (p3 as Number).toInt()
                // The row is skipped only when the flags masked with 0x11 equal 16 (bit 4 set, bit
                // 0 clear) and the composer reports that it may skip; in every other case the
                // whole row is emitted again.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The scroll state is remembered in the composition, so the scroll offset
                    // survives recomposition, and the children are centered vertically.
                    val modifier = BorderKt.`horizontalScroll$default`(companion, BorderKt.rememberScrollState(composer))
                    val vertical = `Alignment$Companion`.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer, 48)
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = Actual_jvmKt.materializeModifier(composer, modifier)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    // A new layout node is created only while inserting; on recomposition the
                    // existing node is reused and only its properties are set again below.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, rowPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    // The key hash is written on first insertion, or later only when the
                    // remembered value differs from the current hash, so unchanged nodes are not
                    // updated again.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, materialized, `ComposeUiNode$Companion`.SetModifier)
                    // Reading value here subscribes this body to the project-list state, so a
                    // change to the list recomposes the row.
                    val projectList = (projects as MutableState<*>).value as List<*>
                    // Each startReplaceGroup and end(false) pair wraps one remembered value, and
                    // the integer keys must stay distinct within this body so the slot table
                    // matches each value to its call site.
                    composer.startReplaceGroup(1165962298)
                    val model = vm as MeetingViewModel
                    val changedModel = composer.changedInstance(model)
                    var onSelectProject = composer.rememberedValue()
                    // The callback is rebuilt only when the model instance changes or on first
                    // composition; otherwise the same object is reused, which keeps ProjectChip's
                    // argument stable.
                    if (changedModel || onSelectProject === empty) {
                        onSelectProject = `MeetingTabsKt$$ExternalSyntheticLambda13`(model, 5)
                        composer.updateRememberedValue(onSelectProject)
                    }
                    composer.end(false)
                    composer.startReplaceGroup(1165964067)
                    val changedModel1 = composer.changedInstance(model)
                    var onProjectAction = composer.rememberedValue()
                    if (changedModel1 || onProjectAction === empty) {
                        onProjectAction = `BufferedChannel$$ExternalSyntheticLambda0`(1, model)
                        composer.updateRememberedValue(onProjectAction)
                    }
                    composer.end(false)
                    val current = meeting as Meeting
                    // ProjectChip gets the meeting, the project list, both remembered callbacks,
                    // and onOpenProject exactly as the constructor received it.
                    UnsignedKt.ProjectChip(
                        current,
                        projectList,
                        onSelectProject as Function1<Any?, Unit>,
                        onProjectAction as Function3<Any?, Any?, Any?, Unit>,
                        onOpenProject as Function1<Any?, Unit>,
                        composer,
                        0,
                    )
                    // Spacers 8 dp wide separate the chip, the format row and the agenda chip.
                    val gap = 8f
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, gap))
                    val formats = customFormats.value as List<*>
                    val busySet = busy as Set<*>
                    // FormatRow receives false here whenever Busy.INSIGHTS is in the busy set, for
                    // example while insights are being written again.
                    val notBusy = !busySet.contains(Busy.INSIGHTS)
                    composer.startReplaceGroup(1165974423)
                    val changedModel2 = composer.changedInstance(model)
                    var onSetMeetingType = composer.rememberedValue()
                    if (changedModel2 || onSetMeetingType === empty) {
                        // This is a reference to setMeetingType on the model, remembered per model
                        // instance so FormatRow sees the same object across recompositions.
                        onSetMeetingType = `TranscriptIndex$lines$1`(
                            1, model, MeetingViewModel::class.java, "setMeetingType",
                            "setMeetingType(Lcom/syvilin/core/ai/MeetingType;)V", 0, 5,
                        )
                        composer.updateRememberedValue(onSetMeetingType)
                    }
                    composer.end(false)
                    composer.startReplaceGroup(1165976184)
                    val changedModel3 = composer.changedInstance(model)
                    var onSetCustomFormat = composer.rememberedValue()
                    if (changedModel3 || onSetCustomFormat === empty) {
                        // A reference to setCustomFormat is remembered the same way, so it is
                        // rebuilt only when the model instance changes.
                        onSetCustomFormat = `TranscriptIndex$lines$1`(
                            1, model, MeetingViewModel::class.java, "setCustomFormat",
                            "setCustomFormat(Lcom/syvilin/core/ai/CustomFormat;)V", 0, 6,
                        )
                        composer.updateRememberedValue(onSetCustomFormat)
                    }
                    composer.end(false)
                    SetsKt.FormatRow(
                        current,
                        formats,
                        notBusy,
                        onSetMeetingType as Function1<Any?, Unit>,
                        onSetCustomFormat as Function1<Any?, Unit>,
                        onOpenFormats as Function0<Unit>,
                        composer,
                        0,
                    )
                    // The group is started even when the agenda is non-blank and nothing is
                    // emitted, so the slot structure stays the same whichever way the condition
                    // falls.
                    composer.startReplaceGroup(1165979660)
                    // The add-agenda chip appears only when the agenda is empty or whitespace, for
                    // example "" or "  ".
                    if (current.agenda.isBlank()) {
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, gap))
                        val chipEnabled = !busySet.contains(Busy.INSIGHTS)
                        composer.startReplaceGroup(1165983357)
                        // Keyed on editingAgenda instead of the model, because this callback
                        // captures only that state.
                        val changedEditing = composer.changed(editingAgenda)
                        var onAddAgenda = composer.rememberedValue()
                        if (changedEditing || onAddAgenda === empty) {
                            onAddAgenda = `AskFiltersKt$$ExternalSyntheticLambda6`(editingAgenda, 29)
                            composer.updateRememberedValue(onAddAgenda)
                        }
                        composer.end(false)
                        // The chip's enabled flag follows the same Busy.INSIGHTS rule as the
                        // format row, so both are disabled together.
                        ChipKt.AssistChip(
                            onAddAgenda as Function0<Unit>, `ComposableSingletons$MeetingTabsKt`.lambda_6, null,
                            chipEnabled, null, null, null, null, null, null, null, composer, 48, 0, 2036,
                        )
                    }
                    composer.end(false)
                    composer.startReplaceGroup(1165987685)
                    // While insights are busy, a 16 dp spinner with a 2 dp stroke and a small
                    // label follow 12 dp of space. They disappear on the first recomposition after
                    // Busy.INSIGHTS leaves the set.
                    if (busySet.contains(Busy.INSIGHTS)) {
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 12f))
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                            SizeKt.size_3ABfNKs(companion, 16f), 0L, 2f, 0L, 0, composer, 390, 26,
                        )
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6f))
                        TextKt.Text__4IGK_g(
                            "Writing again\u2026", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall, composer,
                            6, 0, 65534,
                        )
                    }
                    composer.end(false)
                    // end(true) closes the node begun by startReusableNode, so it must come after
                    // every child for them to attach to this row.
                    composer.end(true)
                }
                return Unit
            }
            1 -> {
                val innerPadding = p1 as PaddingValues
                val composer = p2 as ComposerImpl
                val changed = (p3 as Number).toInt()
                // If bits 1 and 2 don't already describe innerPadding, composer.changed settles
                // them: 4 for changed, 2 for same. For example, changed 16 with the same padding
                // gives dirty 18.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(innerPadding)) 4 else 2) else changed
                // Masking with 0x13 keeps bits 0, 1 and 4. For example, dirty 18 skips when the
                // composer may skip, but dirty 20 (new padding) masks to 16, so the column is
                // emitted again.
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The column fills everything inside the surrounding padding and stacks its
                    // children from the top, aligned to the start.
                    val modifier = OffsetKt.padding(companion, innerPadding).then(SizeKt.FillWholeMaxSize)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, `Alignment$Companion`.Start, composer, 0)
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = Actual_jvmKt.materializeModifier(composer, modifier)
                    val constructor = `ComposeUiNode$Companion`.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, columnPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, materialized, `ComposeUiNode$Companion`.SetModifier)
                    // In this branch editingAgenda holds the busyState set, which StatusBanner and
                    // the tabs read.
                    val skipped = editingAgenda.value as Set<*>
                    composer.startReplaceGroup(576026331)
                    val model = vm as MeetingViewModel
                    val changedModel = composer.changedInstance(model)
                    var onRetryPending = composer.rememberedValue()
                    // References to retryPending and retryAnalysis on the model are each
                    // remembered per model instance.
                    if (changedModel || onRetryPending === empty) {
                        onRetryPending = `AppContainer$searchIndex$2$1`(
                            0, model, MeetingViewModel::class.java, "retryPending", "retryPending()V", 0, 11,
                        )
                        composer.updateRememberedValue(onRetryPending)
                    }
                    composer.end(false)
                    composer.startReplaceGroup(576027484)
                    val changedModel1 = composer.changedInstance(model)
                    var onRetryAnalysis = composer.rememberedValue()
                    if (changedModel1 || onRetryAnalysis === empty) {
                        onRetryAnalysis = `AppContainer$searchIndex$2$1`(
                            0, model, MeetingViewModel::class.java, "retryAnalysis", "retryAnalysis()V", 0, 12,
                        )
                        composer.updateRememberedValue(onRetryAnalysis)
                    }
                    composer.end(false)
                    val current = meeting as Meeting
                    val openProject = onOpenProject as Function1<Any?, Unit>
                    // StatusBanner receives the meeting, the busy set, both retry callbacks and
                    // the project opener.
                    Trace.StatusBanner(
                        current,
                        skipped,
                        onRetryPending as Function0<Unit>,
                        onRetryAnalysis as Function0<Unit>,
                        openProject,
                        composer,
                        0,
                    )
                    composer.startReplaceGroup(576030037)
                    // The notice appears only while the status is RECORDING, drawn in the theme's
                    // error color with 16 dp horizontal and 4 dp vertical padding.
                    if (current.status == MeetingStatus.RECORDING) {
                        val labelMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).labelMedium
                        val error = (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error
                        TextKt.Text__4IGK_g(
                            "Recording in progress. Ask AI works on the transcript so far.",
                            OffsetKt.padding_VpY3zN4(companion, 16f, 4f), error, 0L, null, null, null, 0L, null,
                            null, 0L, 0, false, 0, 0, null, labelMedium, composer, 54, 0, 65528,
                        )
                    }
                    composer.end(false)
                    // Count of unanswered follow-up questions, handed to the tab row.
                    val gapQuestions = current.gaps?.questions
                    // A null gaps or null questions value yields 0; otherwise a question counts
                    // when its answer is null, empty or whitespace, so answers "yes", " " and null
                    // give 2.
                    val openCount = if (gapQuestions == null) 0 else run {
                        var n = 0
                        for (q in gapQuestions) {
                            if (q.answer.isNullOrBlank()) {
                                n++
                            }
                        }
                        n
                    }
                    // customFormats holds the selected-tab index state here, and reading intValue
                    // subscribes this body to tab switches.
                    val selectedTab = customFormats as ParcelableSnapshotMutableIntState
                    // Edge padding is 8 dp. The tabs lambda captures the tab state and openCount,
                    // and openCount is recomputed on every pass through this branch.
                    TabRowKt.ScrollableTabRow_sKfQg0A(
                        selectedTab.intValue, null, 0L, 0L, 8f, null, null,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            40742984,
                            `MeetingScreenKt$MeetingScreen$13$1$3`(selectedTab, openCount),
                            composer,
                        ),
                        composer,
                        12607488,
                    )
                    // Index 0 shows the summary, 1 the transcript and 2 the ask tab; any other
                    // value, including an index out of range, falls through to the gaps tab.
                    when (selectedTab.intValue) {
                        0 -> {
                            // Each arm opens its own keyed replace group, so switching tabs
                            // replaces the previous tab's remembered values instead of reusing
                            // them at the wrong call site.
                            composer.startReplaceGroup(576072115)
                            val busyNow = editingAgenda.value as Set<*>
                            composer.startReplaceGroup(576073385)
                            val changedModel2 = composer.changedInstance(model)
                            var onSummaryEvent = composer.rememberedValue()
                            if (changedModel2 || onSummaryEvent === empty) {
                                onSummaryEvent = `MeetingTabsKt$$ExternalSyntheticLambda13`(model, 2)
                                composer.updateRememberedValue(onSummaryEvent)
                            }
                            composer.end(false)
                            composer.startReplaceGroup(576075927)
                            val changedOpenProject = composer.changed(openProject)
                            var onOpenProjectClick = composer.rememberedValue()
                            if (changedOpenProject || onOpenProjectClick === empty) {
                                onOpenProjectClick = `AskFiltersKt$$ExternalSyntheticLambda4`(4, openProject)
                                composer.updateRememberedValue(onOpenProjectClick)
                            }
                            composer.end(false)
                            // In this branch busy is the summaryAction Function1 and onOpenFormats
                            // is the summaryFormatAction Function1, not the branch-0 meanings.
                            SetsKt.SummaryTab(
                                current,
                                busyNow,
                                model,
                                onSummaryEvent as Function1<Any?, Unit>,
                                busy as Function1<Any?, Unit>,
                                onOpenProjectClick as Function0<Unit>,
                                onOpenFormats as Function1<Any?, Unit>,
                                composer,
                                0,
                            )
                            composer.end(false)
                        }
                        1 -> {
                            composer.startReplaceGroup(576079186)
                            composer.startReplaceGroup(576081541)
                            // Rebuilt when either the model or the tab state changes, because the
                            // callback captures both.
                            val changedInputs = composer.changedInstance(model) or composer.changed(selectedTab)
                            var onTranscriptEvent = composer.rememberedValue()
                            if (changedInputs || onTranscriptEvent === empty) {
                                onTranscriptEvent = `HomeScreenKt$$ExternalSyntheticLambda8`(model, 7, selectedTab)
                                composer.updateRememberedValue(onTranscriptEvent)
                            }
                            composer.end(false)
                            // projects carries the transcript query String in this branch.
                            SetsKt.TranscriptTab(
                                current, model, projects as String, onTranscriptEvent as Function0<Unit>, composer, 0,
                            )
                            composer.end(false)
                        }
                        2 -> {
                            composer.startReplaceGroup(576085123)
                            // The ask tab needs no remembered callback: it gets the busy set, the
                            // model and the project opener directly.
                            SetsKt.AskTab(current, editingAgenda.value as Set<*>, model, openProject, composer, 0)
                            composer.end(false)
                        }
                        else -> {
                            composer.startReplaceGroup(576087785)
                            val busyNow = editingAgenda.value as Set<*>
                            composer.startReplaceGroup(576088683)
                            val changedInputs = composer.changedInstance(model) or composer.changed(selectedTab)
                            var onGapsEvent = composer.rememberedValue()
                            if (changedInputs || onGapsEvent === empty) {
                                // The gaps callback captures the model and the tab state, so it is
                                // keyed on both, like the transcript callback.
                                onGapsEvent = `RedactingLlm$$ExternalSyntheticLambda1`(model, 2, selectedTab)
                                composer.updateRememberedValue(onGapsEvent)
                            }
                            composer.end(false)
                            SetsKt.GapsTab(current, busyNow, model, onGapsEvent as Function1<Any?, Unit>, composer, 0)
                            composer.end(false)
                        }
                    }
                    composer.end(true)
                }
                return Unit
            }
            else -> {
                // Settings branch: it uses the same padding flag and skip rule as branch 1.
                val innerPadding = p1 as PaddingValues
                val composer = p2 as ComposerImpl
                val changed = (p3 as Number).toInt()
                val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(innerPadding)) 4 else 2) else changed
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = OffsetKt.padding(companion, innerPadding).then(SizeKt.FillWholeMaxSize)
                    // Items get 16 dp of content padding on every side and 12 dp of spacing
                    // between them.
                    val edge = 16f
                    val contentPadding = PaddingValuesImpl(edge, edge, edge, edge)
                    val start = Arrangement.Start
                    val spacing = `Arrangement$SpacedAligned`(12f)
                    composer.startReplaceGroup(-1966930479)
                    val first = editingAgenda
                    // The remember key combines changes to all seven states and the settings
                    // model, so a change to any one of them rebuilds the item builder.
                    val changedFirst = composer.changed(first) or composer.changed(projects as MutableState<*>)
                    val changedMore = composer.changed(customFormats) or changedFirst or
                        composer.changed(meeting as MutableState<*>)
                    val settingsModel = vm as SettingsViewModel
                    val changedAll = changedMore or composer.changedInstance(settingsModel) or
                        composer.changed(onOpenProject as MutableState<*>) or
                        composer.changed(busy as MutableState<*>) or
                        composer.changed(onOpenFormats as MutableState<*>)
                    var content = composer.rememberedValue()
                    if (changedAll || content === empty) {
                        // The builder gets the first four states in order and then the sixth state
                        // (busy) before the fifth (onOpenProject), so any edit must keep this
                        // argument order.
                        content = `TasksTabKt$$ExternalSyntheticLambda0`(
                            first,
                            projects as MutableState<*>,
                            customFormats,
                            meeting as MutableState<*>,
                            busy as MutableState<*>,
                            onOpenProject as MutableState<*>,
                            onOpenFormats as MutableState<*>,
                            settingsModel,
                        )
                        composer.updateRememberedValue(content)
                    }
                    composer.end(false)
                    // LazyColumn gets the padded full-size modifier, the content padding, the 12
                    // dp arrangement and the remembered item builder.
                    BundleKt.LazyColumn(
                        modifier, null, contentPadding, false, spacing, null, null, false,
                        content as Function1<Any?, Unit>, composer, 24960, 234,
                    )
                }
                return Unit
            }
        }
    }
}
