/*
 * Draws one of nine composable bodies from a single Function2 class: an app bar, a note row, an
 * audio player bar, a bookmark button, a Markdown folder settings section, a usage summary, a
 * setup step footer, a text button gated on a non-blank string, and a form with two text fields
 * and a date button. Each constructor stores its arguments in the same four untyped fields and
 * fixes classId, and invoke casts those fields back to the types its branch needs, so one field
 * means different things for different ids. Every branch first checks whether its group can be
 * skipped. It then caches the callbacks it passes down in the composer's slots, keyed on the
 * values they capture, and emits Material components. Start and end calls on the composer must
 * stay paired and in the same order on every path, because each replace group and layout node
 * opened in a branch is closed before that branch returns.
 */
package com.syvilin.app.ui.ask

import android.text.format.DateUtils
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.collection.`IntListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.`FlowMeasurePolicy$maxMainAxisIntrinsicItemSize$1`
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.SliderKt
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
import androidx.startup.StartupException
import com.syvilin.app.AppContainer
import com.syvilin.app.`AppContainer$$ExternalSyntheticLambda10`
import com.syvilin.app.`AppContainer$searchIndex$2$1`
import com.syvilin.app.sync.`MarkdownFolderSync$Status`
import com.syvilin.app.sync.`MarkdownFolderSync$Status$Done`
import com.syvilin.app.sync.`MarkdownFolderSync$Status$Failed`
import com.syvilin.app.sync.`MarkdownFolderSync$Status$Idle`
import com.syvilin.app.sync.`MarkdownFolderSync$Status$Working`
import com.syvilin.app.ui.home.HomeScreenKt
import com.syvilin.app.ui.home.`HomeScreenKt$$ExternalSyntheticLambda8`
import com.syvilin.app.ui.home.`HomeScreenKt$BannerCard$1`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$12$1$$ExternalSyntheticLambda0`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$12$1$5$1`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$14$1`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$15$1$7$1$11$1$1`
import com.syvilin.app.ui.home.`HomeScreenKt$NoteRow$1`
import com.syvilin.app.ui.home.HomeViewModel
import com.syvilin.app.ui.meeting.AudioPlayer
import com.syvilin.app.ui.notes.`NoteScreenKt$NoteScreen$2$2`
import com.syvilin.app.ui.notes.`NoteScreenKt$NoteScreen$5$1$1`
import com.syvilin.app.ui.recording.`ComposableSingletons$RecordingScreenKt`
import com.syvilin.app.ui.recording.RecordingViewModel
import com.syvilin.app.ui.settings.`ComposableSingletons$MarkdownFolderSectionKt`
import com.syvilin.app.ui.settings.`ComposableSingletons$SettingsScreenKt`
import com.syvilin.app.ui.settings.`SettingsScreenKt$$ExternalSyntheticLambda6`
import com.syvilin.app.ui.settings.`SettingsScreenKt$UsageSection$1$4$1`
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.setup.`ComposableSingletons$SetupScreenKt`
import com.syvilin.app.ui.setup.`SetupScreenKt$$ExternalSyntheticLambda1`
import com.syvilin.app.ui.setup.`SetupScreenKt$$ExternalSyntheticLambda17`
import com.syvilin.app.ui.setup.`SetupScreenKt$$ExternalSyntheticLambda26`
import com.syvilin.app.ui.setup.`SetupScreenKt$SetupScreen$3$$ExternalSyntheticLambda3`
import com.syvilin.app.ui.tasks.`ComposableSingletons$TasksTabKt`
import com.syvilin.app.ui.tasks.`TasksTabKt$$ExternalSyntheticLambda1`
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ExportSettings
import com.syvilin.core.ai.usage.ModelPrice
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.`UsageLedger$Companion`
import com.syvilin.core.ai.usage.`UsageLedger$ModelTotal`
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Note
import com.syvilin.core.transcript.TranscriptFormatter
import java.time.LocalDate
import java.util.Locale
import kotlin.UnsignedKt
import kotlinx.coroutines.internal.ContextScope
import okhttp3.internal.http2.`Http2Connection$ReaderRunnable`

// Composable bodies of several screens share this class; classId picks the body that runs.
@Suppress("UNCHECKED_CAST")
class `AskAllScreenKt$AskAllScreen$4` : Function2<Any?, Any?, Unit> {
    /**
     * Selects the branch that invoke runs. Four constructors fix it at 8, 3, 6 and 4, and the two
     * five-argument constructors take it from the caller. Any value outside 0 to 7, including 8,
     * runs the final else body.
     */
    val classId: Int
    /**
     * The four fields below are untyped, and their meaning depends on classId. For example,
     * messagesDelegate is a MutableState for ids 0 and 2, the HomeViewModel for 1, the sync status
     * state for 4 and the ContextScope for 6. Every cast in invoke must therefore match the
     * constructor used for that id, or it fails with a ClassCastException.
     */
    val messagesDelegate: Any?
    val thinkingDelegate: Any?
    val onBack: Any?
    val vm: Any?

    constructor(messages: MutableState<*>, thinking: MutableState<*>, onBack: MutableState<*>, vm: MutableState<*>) {
        // Used for the else body. The two states passed first feed its two text fields, onBack
        // holds the state handed to the date button's callback, and vm holds the selected-date
        // state.
        classId = 8
        messagesDelegate = messages
        thinkingDelegate = thinking
        this.onBack = onBack
        this.vm = vm
    }

    /**
     * Builds the classId 3 button. The RecordingViewModel goes into onBack and the Bookmark into
     * vm, matching the casts that branch makes before building its click callback.
     */
    constructor(messages: MutableState<*>, model: RecordingViewModel, bookmark: Bookmark, thinking: MutableState<*>) {
        classId = 3
        messagesDelegate = messages
        onBack = model
        vm = bookmark
        thinkingDelegate = thinking
    }

    /**
     * Builds the classId 6 setup footer. vm holds the step index state. The scope, container and
     * finishing function are read only when the last step's button callback is built or rebuilt.
     */
    constructor(state: ParcelableSnapshotMutableIntState, scope: ContextScope, container: AppContainer, function: Function0<*>) {
        classId = 6
        vm = state
        messagesDelegate = scope
        thinkingDelegate = container
        onBack = function
    }

    /**
     * Builds the classId 4 Markdown folder section. messagesDelegate receives the state that the
     * branch reads as a MarkdownFolderSync status. thinkingDelegate receives the SettingsViewModel
     * used for the folder name, the toggle and the sync buttons.
     */
    constructor(settings: ExportSettings, launcher: ManagedActivityResultLauncher<*, *>, model: SettingsViewModel, state: MutableState<*>) {
        classId = 4
        onBack = settings
        vm = launcher
        thinkingDelegate = model
        messagesDelegate = state
    }

    /**
     * Leaves classId to the caller. Branches 2 and 7 read three MutableStates from
     * messagesDelegate, thinkingDelegate and vm in exactly this placement, with onBack cast to an
     * AudioPlayer or a Function3.
     */
    constructor(o: Any?, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, i: Int) {
        classId = i
        onBack = o
        messagesDelegate = state
        thinkingDelegate = state1
        vm = state2
    }

    /**
     * Also takes the id from the caller, but puts the second argument in vm and the third in
     * messagesDelegate. That is the opposite of the constructor above, so argument order decides
     * which cast in invoke each value meets.
     */
    constructor(o: Any?, o1: Any?, o2: Any?, o3: Any?, i: Int) {
        classId = i
        onBack = o
        vm = o1
        messagesDelegate = o2
        thinkingDelegate = o3
    }

    /**
     * Called by the composer with itself and the change flags. Each branch skips its whole group
     * when the flags masked with 3 equal 2 and the composer reports it is skipping. Otherwise the
     * branch emits its content directly into the composition and returns nothing.
     */
    override fun invoke(composer: Any?, changed: Any?) {
        val instance = RowScopeInstance.INSTANCE
        val companion = `Modifier$Companion`.`$$INSTANCE`
        // Composer.Empty is what rememberedValue returns when nothing has been stored at the
        // current slot yet. Every cache check below therefore builds its callback on first
        // composition, as well as whenever one of its keys changed.
        val policy = `Composer$Companion`.Empty
        when (classId) {
            0 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // The app bar gets a fixed title lambda and a navigation icon wrapping the
                    // onBack function. Its actions lambda is built from the view model and both
                    // states. rememberComposableLambda keeps each wrapper as a stable instance
                    // across recompositions.
                    val title = `ComposableSingletons$AskAllScreenKt`.lambda_1
                    val function = onBack as Function0<Unit>
                    val navigationIcon = ThreadMap_jvmKt.rememberComposableLambda(544710833,
                        `NoteScreenKt$NoteScreen$2$2`(function, 1), composer2)
                    val thinking = thinkingDelegate as MutableState<*>
                    val model = vm as AskAllViewModel
                    val messages = messagesDelegate as MutableState<*>
                    AppBarKt.TopAppBar_GHTll3U(title, null, navigationIcon,
                        ThreadMap_jvmKt.rememberComposableLambda(-1385582758,
                            `HomeScreenKt$BannerCard$1`(model, messages, thinking, 1), composer2),
                        0.0f, null, null, composer2, 3462, 242)
                }
            }
            1 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // The click callback lives in its own replace group and is rebuilt only when
                    // the function or the note changes. changed compares by equality, while
                    // changedInstance compares by identity, so a new Note object rebuilds it even
                    // if it equals the old one.
                    composer2.startReplaceGroup(-79731100)
                    val function = vm as Function1<Any?, Unit>
                    val changedFunction = composer2.changed(function)
                    val note = onBack as Note
                    val changedInstance = changedFunction or composer2.changedInstance(note)
                    var rememberedValue = composer2.rememberedValue()
                    if (changedInstance || rememberedValue === policy) {
                        rememberedValue = `Http2Connection$ReaderRunnable`(function, 1, note)
                        composer2.updateRememberedValue(rememberedValue)
                    }
                    val onClick = rememberedValue as Function0<Unit>
                    composer2.end(false)
                    // The long-click callback also depends on the query string, so a new query
                    // rebuilds it even when the note and the model are the same objects as before.
                    composer2.startReplaceGroup(-79729930)
                    val model = messagesDelegate as HomeViewModel
                    val changedInstance2 = composer2.changedInstance(model) or composer2.changedInstance(note)
                    val query = thinkingDelegate as String
                    val changedInstance4 = changedInstance2 or composer2.changed(query)
                    var rememberedValue2 = composer2.rememberedValue()
                    if (changedInstance4 || rememberedValue2 === policy) {
                        rememberedValue2 = `HomeScreenKt$HomeScreen$15$1$7$1$11$1$1`(note, query, model, 1)
                        composer2.updateRememberedValue(rememberedValue2)
                    }
                    val onLongClick = rememberedValue2 as Function0<Unit>
                    composer2.end(false)
                    // Both cached callbacks are handed to the note row together with the note.
                    // Passing fresh lambdas here instead would make the row see changed parameters
                    // on every recomposition.
                    HomeScreenKt.NoteRow(note, onClick, onLongClick, composer2, 0)
                }
            }
            2 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // The row fills the width, is padded 8 horizontally and 4 vertically, keeps 4
                    // between children and centres them vertically. The same 4 is reused for the
                    // trailing spacer.
                    val modifier = Actual_jvmKt.composed(SizeKt.fillMaxWidth(companion, 1.0f),
                        `FlowMeasurePolicy$maxMainAxisIntrinsicItemSize$1`(3, 4))
                    val f = 4f
                    val modifier1 = OffsetKt.padding_VpY3zN4(modifier, 8f, f)
                    val vertical = `Alignment$Companion`.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(`Arrangement$SpacedAligned`(f), vertical, composer2, 54)
                    val compoundKeyHash = composer2.compoundKeyHash
                    val map = composer2.currentCompositionLocalScope()
                    val modifier2 = Actual_jvmKt.materializeModifier(composer2, modifier1)
                    val nodeFactory = `ComposeUiNode$Companion`.Constructor
                    // Emits the Row layout node. A new node is created only while inserting;
                    // otherwise the existing one is reused. Then its measure policy, composition
                    // locals and modifier are set. The end(true) at the bottom of this branch
                    // closes it.
                    composer2.startReusableNode()
                    if (composer2.inserting) {
                        composer2.createNode(nodeFactory)
                    } else {
                        composer2.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer2, rowPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer2, map, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    // Runs on first insertion or when the value remembered at this slot no longer
                    // equals the current compound key hash.
                    if (composer2.inserting || composer2.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer2, compoundKeyHash, setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer2, modifier2, `ComposeUiNode$Companion`.SetModifier)
                    // The toggle callback is a bound reference to AudioPlayer.toggle, cached until
                    // a different player instance arrives, so repeated recompositions hand the
                    // IconButton the same object.
                    composer2.startReplaceGroup(2035249828)
                    val player = onBack as AudioPlayer
                    val changedPlayer = composer2.changedInstance(player)
                    var rememberedValue = composer2.rememberedValue()
                    if (changedPlayer || rememberedValue === policy) {
                        rememberedValue = `AppContainer$searchIndex$2$1`(0, player, AudioPlayer::class.java, "toggle",
                            "toggle()V", 0, 18)
                        composer2.updateRememberedValue(rememberedValue)
                    }
                    composer2.end(false)
                    val onToggle = rememberedValue as Function0<Unit>
                    val playing = messagesDelegate as MutableState<*>
                    // The button's icon content is built from the playing state, while the click
                    // goes to the cached toggle.
                    CardKt.IconButton(onToggle, null, false, null, null,
                        ThreadMap_jvmKt.rememberComposableLambda(1034272534,
                            `HomeScreenKt$HomeScreen$14$1`(playing, 7), composer2), composer2, 196608, 30)
                    val position = thinkingDelegate as MutableState<*>
                    // The left label formats the raw Long position with
                    // TranscriptFormatter.timestamp, in labelSmall.
                    val positionText = TranscriptFormatter.timestamp((position.value as Number).toLong())
                    val localTypography = TypographyKt.LocalTypography
                    TextKt.Text__4IGK_g(positionText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                        0, 0, null, (composer2.consume(localTypography) as Typography).labelSmall, composer2, 0, 0,
                        65534)
                    val positionValue = (position.value as Number).toLong()
                    val duration = vm as MutableState<*>
                    // Clamps the slider value so it never exceeds the range end. For a position of
                    // 95000 and a duration of 90000, the slider gets 90000f, while the left label
                    // still shows the unclamped 95000 formatted.
                    val sliderValue = positionValue.coerceAtMost((duration.value as Number).toLong()).toFloat()
                    val durationValue = (duration.value as Number).toLong().toFloat()
                    // The range runs from zero to the duration; a duration of 0 collapses it to
                    // 0f..0f.
                    val range = 0.0f..durationValue
                    // Weight 1 with fill lets the slider take all the width left over after the
                    // button, the two labels and the spacer.
                    val modifier3 = instance.weight(companion, 1.0f, true)
                    composer2.startReplaceGroup(2035262356)
                    val changedPlayer1 = composer2.changedInstance(player)
                    var rememberedValue1 = composer2.rememberedValue()
                    if (changedPlayer1 || rememberedValue1 === policy) {
                        // The seek callback is cached per player instance and receives the
                        // slider's Float value.
                        rememberedValue1 = `AppContainer$$ExternalSyntheticLambda10`(10, player)
                        composer2.updateRememberedValue(rememberedValue1)
                    }
                    val onSeek = rememberedValue1 as Function1<Float, Unit>
                    composer2.end(false)
                    SliderKt.Slider(sliderValue, onSeek, modifier3, false, range, 0, null, null, null, composer2, 0,
                        488)
                    // The right label shows the duration with the same formatter and style as the
                    // position label.
                    TextKt.Text__4IGK_g(TranscriptFormatter.timestamp((duration.value as Number).toLong()), null, 0L,
                        0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer2.consume(localTypography) as Typography).labelSmall, composer2, 0, 0, 65534)
                    OffsetKt.Spacer(composer2, SizeKt.width_3ABfNKs(companion, f))
                    // Closes the row node opened above. It must come after every child of the row
                    // has been emitted.
                    composer2.end(true)
                }
            }
            3 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // Only the first state, the model and the bookmark key this cached callback.
                    // The fourth state object is captured when the callback is built and is not
                    // itself checked for change.
                    composer2.startReplaceGroup(-315005034)
                    val state = messagesDelegate as MutableState<*>
                    val changedState = composer2.changed(state)
                    val model = onBack as RecordingViewModel
                    val changedInstance = changedState or composer2.changedInstance(model)
                    val bookmark = vm as Bookmark
                    val changedInstance2 = changedInstance or composer2.changedInstance(bookmark)
                    var rememberedValue = composer2.rememberedValue()
                    if (changedInstance2 || rememberedValue === policy) {
                        val state1 = thinkingDelegate as MutableState<*>
                        rememberedValue = `SetupScreenKt$$ExternalSyntheticLambda1`(model, bookmark, state, state1, 10)
                        composer2.updateRememberedValue(rememberedValue)
                    }
                    val onClick = rememberedValue as Function0<Unit>
                    composer2.end(false)
                    // The button's label is a fixed singleton lambda, and the click goes to the
                    // cached callback that works on the bookmark.
                    CardKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$RecordingScreenKt`.lambda_4, composer2, 805306368, 510)
                }
            }
            4 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // The explanation text is always shown, in bodySmall and the onSurfaceVariant
                    // colour, before the section splits on whether a folder is set.
                    val localTypography = TypographyKt.LocalTypography
                    val bodySmall = (composer2.consume(localTypography) as Typography).bodySmall
                    val localColorScheme = ColorSchemeKt.LocalColorScheme
                    TextKt.Text__4IGK_g("Keep a folder, such as an Obsidian vault, with a Markdown note for every meeting: written when its notes are ready and updated when they change. The folder follows the app, so edits made there are replaced the next time the meeting changes.",
                        null, (composer2.consume(localColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer2, 6, 0, 65530)
                    val settings = onBack as ExportSettings
                    // A blank path, including one made only of spaces, shows just the
                    // choose-folder button. Any other value shows the folder's name, the
                    // transcript toggle, the sync status and three action buttons.
                    val blank = settings.markdownFolder.isBlank()
                    val launcher = vm as ManagedActivityResultLauncher<*, *>
                    if (blank) {
                        // Each layout sits in its own replace group, so setting or clearing the
                        // folder swaps the whole group instead of mixing the two layouts' slots.
                        composer2.startReplaceGroup(1702063769)
                        composer2.startReplaceGroup(-1884756104)
                        val changedInstance = composer2.changedInstance(launcher)
                        var rememberedValue = composer2.rememberedValue()
                        if (changedInstance || rememberedValue === policy) {
                            // The choose-folder callback wraps the launcher with tag 5 and is
                            // rebuilt only when the launcher instance changes.
                            rememberedValue = `SetupScreenKt$$ExternalSyntheticLambda17`(launcher, 5)
                            composer2.updateRememberedValue(rememberedValue)
                        }
                        val onChooseFolder = rememberedValue as Function0<Unit>
                        composer2.end(false)
                        CardKt.FilledTonalButton(onChooseFolder, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$MarkdownFolderSectionKt`.lambda_1, composer2, 805306368, 510)
                        composer2.end(false)
                    } else {
                        composer2.startReplaceGroup(1702216382)
                        composer2.startReplaceGroup(-1884753143)
                        val markdownFolder = settings.markdownFolder
                        val changedFolder = composer2.changed(markdownFolder)
                        var rememberedValue = composer2.rememberedValue()
                        val model = thinkingDelegate as SettingsViewModel
                        if (changedFolder || rememberedValue === policy) {
                            // The display name is looked up once per folder string and reused
                            // until that string changes. A null result is shown as 'Folder: not
                            // available'.
                            rememberedValue = model.markdownFolderName(markdownFolder)
                            composer2.updateRememberedValue(rememberedValue)
                        }
                        val folderName = rememberedValue as String?
                        composer2.end(false)
                        TextKt.Text__4IGK_g("Folder: " + (folderName ?: "not available"), null, 0L, 0L, null, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null,
                            (composer2.consume(localTypography) as Typography).bodyMedium, composer2, 0, 0, 65534)
                        composer2.startReplaceGroup(-1884743429)
                        val changedModel = composer2.changedInstance(model)
                        var rememberedValue1 = composer2.rememberedValue()
                        if (changedModel || rememberedValue1 === policy) {
                            rememberedValue1 = `SettingsScreenKt$$ExternalSyntheticLambda6`(model, 8)
                            composer2.updateRememberedValue(rememberedValue1)
                        }
                        val onToggle = rememberedValue1 as Function1<Boolean, Unit>
                        composer2.end(false)
                        // The toggle shows settings.markdownTranscript and passes the new Boolean
                        // to a view model callback cached per model instance.
                        UnsignedKt.ToggleRow("Include transcripts",
                            "Otherwise notes have the summary, action items and decisions.",
                            settings.markdownTranscript, onToggle, composer2, 54)
                        val state = messagesDelegate as MutableState<*>
                        // The status adds at most one line. Working shows an indeterminate
                        // progress bar, Done shows when it finished and how many notes were
                        // written, Failed shows its message in the error colour, and Idle shows
                        // nothing.
                        val status = state.value as `MarkdownFolderSync$Status`
                        val working = `MarkdownFolderSync$Status$Working`.INSTANCE
                        // Working is compared by equality with its single instance, while Done and
                        // Failed are matched by type because they carry data.
                        if (status == working) {
                            composer2.startReplaceGroup(-1884737773)
                            ProgressIndicatorKt.LinearProgressIndicator_rIrjwxo(SizeKt.fillMaxWidth(companion, 1.0f),
                                0L, 0L, 0, 0.0f, composer2, 6)
                            composer2.end(false)
                        } else if (status is `MarkdownFolderSync$Status$Done`) {
                            composer2.startReplaceGroup(-1884734215)
                            // Passing 60000 as the minimum resolution reports the age in units no
                            // finer than a minute, measured from the current wall-clock time.
                            val relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(status.at,
                                System.currentTimeMillis(), 60000L)
                            val written = status.written
                            // Adds a note count only when some were written. For example, 1 gives
                            // ' · 1 note written', 3 gives ' · 3 notes written', and 0 adds
                            // nothing.
                            val writtenText = if (written > 0) {
                                " \u00b7 $written note${if (written != 1) "s" else ""} written"
                            } else {
                                ""
                            }
                            TextKt.Text__4IGK_g("Up to date \u00b7 $relativeTimeSpanString$writtenText", null, 0L,
                                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                (composer2.consume(localTypography) as Typography).bodySmall, composer2, 0, 0, 65534)
                            composer2.end(false)
                        } else if (status is `MarkdownFolderSync$Status$Failed`) {
                            composer2.startReplaceGroup(1703168795)
                            val message = status.message
                            val bodySmall1 = (composer2.consume(localTypography) as Typography).bodySmall
                            TextKt.Text__4IGK_g(message, null,
                                (composer2.consume(localColorScheme) as ColorScheme).error, 0L, null, null, null, 0L,
                                null, null, 0L, 0, false, 0, 0, null, bodySmall1, composer2, 0, 0, 65530)
                            composer2.end(false)
                        } else {
                            // A status that is none of the four handled kinds opens and closes its
                            // own group and then throws StartupException.
                            if (status != `MarkdownFolderSync$Status$Idle`.INSTANCE) {
                                composer2.startReplaceGroup(-1884739539)
                                composer2.end(false)
                                throw StartupException()
                            }
                            // Idle emits an empty group, so every status keeps its own group key
                            // and a change between statuses replaces the group cleanly.
                            composer2.startReplaceGroup(-1884716985)
                            composer2.end(false)
                        }
                        // Row for the three action buttons, kept 8 apart and aligned to the top.
                        val rowPolicy = RowKt.rowMeasurePolicy(`Arrangement$SpacedAligned`(8f),
                            `Alignment$Companion`.Top, composer2, 6)
                        val compoundKeyHash = composer2.compoundKeyHash
                        val map = composer2.currentCompositionLocalScope()
                        val modifier = Actual_jvmKt.materializeModifier(composer2, companion)
                        val nodeFactory = `ComposeUiNode$Companion`.Constructor
                        composer2.startReusableNode()
                        if (composer2.inserting) {
                            composer2.createNode(nodeFactory)
                        } else {
                            composer2.useNode()
                        }
                        AnchoredGroupPath.set_impl(composer2, rowPolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                        AnchoredGroupPath.set_impl(composer2, map,
                            `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                        val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                        if (composer2.inserting || composer2.rememberedValue() != compoundKeyHash) {
                            `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer2, compoundKeyHash,
                                setKeyHash)
                        }
                        AnchoredGroupPath.set_impl(composer2, modifier, `ComposeUiNode$Companion`.SetModifier)
                        composer2.startReplaceGroup(-384264587)
                        val changedModel1 = composer2.changedInstance(model)
                        var rememberedValue2 = composer2.rememberedValue()
                        if (changedModel1 || rememberedValue2 === policy) {
                            // Sync-now is a bound reference to SettingsViewModel.syncMarkdownNow,
                            // cached per view model instance.
                            rememberedValue2 = `NoteScreenKt$NoteScreen$5$1$1`(0, model, SettingsViewModel::class.java,
                                "syncMarkdownNow", "syncMarkdownNow()V", 0, 10)
                            composer2.updateRememberedValue(rememberedValue2)
                        }
                        composer2.end(false)
                        // This button is enabled only while the status is not Working, so it
                        // cannot start a second sync while one is shown as running.
                        CardKt.FilledTonalButton(rememberedValue2 as Function0<Unit>, null, state.value != working,
                            null, null, null, null, null, null,
                            `ComposableSingletons$MarkdownFolderSectionKt`.lambda_2, composer2, 805306368, 506)
                        composer2.startReplaceGroup(-384260169)
                        val changedLauncher = composer2.changedInstance(launcher)
                        var rememberedValue3 = composer2.rememberedValue()
                        if (changedLauncher || rememberedValue3 === policy) {
                            // The change-folder callback wraps the same launcher with tag 6,
                            // distinct from the tag 5 used by the first choice.
                            rememberedValue3 = `SetupScreenKt$$ExternalSyntheticLambda17`(launcher, 6)
                            composer2.updateRememberedValue(rememberedValue3)
                        }
                        val onChangeFolder = rememberedValue3 as Function0<Unit>
                        composer2.end(false)
                        CardKt.OutlinedButton(onChangeFolder, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$MarkdownFolderSectionKt`.lambda_3, composer2, 805306368, 510)
                        composer2.startReplaceGroup(-384257642)
                        val changedModel2 = composer2.changedInstance(model)
                        var rememberedValue4 = composer2.rememberedValue()
                        if (changedModel2 || rememberedValue4 === policy) {
                            // The stop button calls a bound reference to
                            // SettingsViewModel.stopMarkdownSync, cached like sync-now.
                            rememberedValue4 = `NoteScreenKt$NoteScreen$5$1$1`(0, model, SettingsViewModel::class.java,
                                "stopMarkdownSync", "stopMarkdownSync()V", 0, 11)
                            composer2.updateRememberedValue(rememberedValue4)
                        }
                        composer2.end(false)
                        CardKt.TextButton(rememberedValue4 as Function0<Unit>, null, false, null, null, null, null,
                            null, null, `ComposableSingletons$MarkdownFolderSectionKt`.lambda_4, composer2, 805306368,
                            510)
                        // end(true) closes the button row node. The following end(false) closes
                        // the replace group opened at the start of this folder-set branch.
                        composer2.end(true)
                        composer2.end(false)
                    }
                }
            }
            // The usage section lives in its own method; its result is returned directly so no
            // code after the when runs for it.
            5 -> return usageSection(composer, changed)
            6 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // A full-width column padded 16 on all sides holds the progress bar, a 12
                    // spacer and the navigation row.
                    val modifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 16f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, `Alignment$Companion`.Start,
                        composer2, 0)
                    val compoundKeyHash = composer2.compoundKeyHash
                    val map = composer2.currentCompositionLocalScope()
                    val modifier1 = Actual_jvmKt.materializeModifier(composer2, modifier)
                    val nodeFactory = `ComposeUiNode$Companion`.Constructor
                    composer2.startReusableNode()
                    if (composer2.inserting) {
                        composer2.createNode(nodeFactory)
                    } else {
                        composer2.useNode()
                    }
                    val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(composer2, columnPolicy, setMeasurePolicy)
                    val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer2, map, setLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    if (composer2.inserting || composer2.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer2, compoundKeyHash, setKeyHash)
                    }
                    val setModifier = `ComposeUiNode$Companion`.SetModifier
                    AnchoredGroupPath.set_impl(composer2, modifier1, setModifier)
                    composer2.startReplaceGroup(659870406)
                    // The progress callback is built from the step index state with tag 5 and
                    // cached until a different state object is passed.
                    val state = vm as ParcelableSnapshotMutableIntState
                    val changedState = composer2.changed(state)
                    var rememberedValue = composer2.rememberedValue()
                    if (changedState || rememberedValue === policy) {
                        rememberedValue = `HomeScreenKt$HomeScreen$12$1$$ExternalSyntheticLambda0`(state, 5)
                        composer2.updateRememberedValue(rememberedValue)
                    }
                    val progress = rememberedValue as Function0<Float>
                    composer2.end(false)
                    // The bar receives progress as a lambda, so the current step is read when the
                    // bar needs it rather than being fixed at composition.
                    ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(progress, SizeKt.fillMaxWidth(companion, 1.0f),
                        0L, 0L, 0, 0.0f, null, composer2, 48, 124)
                    OffsetKt.Spacer(composer2, SizeKt.size_3ABfNKs(companion, 12f))
                    val vertical = `Alignment$Companion`.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer2, 48)
                    val compoundKeyHash1 = composer2.compoundKeyHash
                    val map1 = composer2.currentCompositionLocalScope()
                    val modifier2 = Actual_jvmKt.materializeModifier(composer2, companion)
                    composer2.startReusableNode()
                    if (composer2.inserting) {
                        composer2.createNode(nodeFactory)
                    } else {
                        composer2.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer2, rowPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer2, map1, setLocals)
                    if (composer2.inserting || composer2.rememberedValue() != compoundKeyHash1) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash1, composer2, compoundKeyHash1,
                            setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer2, modifier2, setModifier)
                    composer2.startReplaceGroup(1897791213)
                    // The back button appears only after the first step. At index 0 its group is
                    // still opened and closed, but nothing is emitted inside it.
                    if (state.intValue > 0) {
                        composer2.startReplaceGroup(1897792280)
                        val changedState1 = composer2.changed(state)
                        var rememberedValue1 = composer2.rememberedValue()
                        if (changedState1 || rememberedValue1 === policy) {
                            rememberedValue1 = `HomeScreenKt$HomeScreen$12$1$$ExternalSyntheticLambda0`(state, 6)
                            composer2.updateRememberedValue(rememberedValue1)
                        }
                        val onPrevious = rememberedValue1 as Function0<Unit>
                        composer2.end(false)
                        CardKt.TextButton(onPrevious, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$SetupScreenKt`.lambda_3, composer2, 805306368, 510)
                    }
                    composer2.end(false)
                    // Equal-weight spacers on both sides keep the step label between the buttons,
                    // whichever buttons are present.
                    OffsetKt.Spacer(composer2, instance.weight(companion, 1.0f, true))
                    // Shows a one-based step number; index 2 reads 'Step 3 of 4'.
                    TextKt.Text__4IGK_g("Step ${state.intValue + 1} of 4", null, 0L, 0L, null, null, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null,
                        (composer2.consume(TypographyKt.LocalTypography) as Typography).labelMedium, composer2, 0, 0,
                        65534)
                    OffsetKt.Spacer(composer2, instance.weight(companion, 1.0f, true))
                    // Indices 0 to 2 get the next button, built from the state with tag 7. Index 3
                    // and above get the finishing button instead.
                    if (state.intValue < 3) {
                        composer2.startReplaceGroup(-1297713033)
                        composer2.startReplaceGroup(1897802232)
                        val changedState1 = composer2.changed(state)
                        var rememberedValue1 = composer2.rememberedValue()
                        if (changedState1 || rememberedValue1 === policy) {
                            rememberedValue1 = `HomeScreenKt$HomeScreen$12$1$$ExternalSyntheticLambda0`(state, 7)
                            composer2.updateRememberedValue(rememberedValue1)
                        }
                        val onNext = rememberedValue1 as Function0<Unit>
                        composer2.end(false)
                        CardKt.Button(onNext, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$SetupScreenKt`.lambda_4, composer2, 805306368, 510)
                        composer2.end(false)
                    } else {
                        composer2.startReplaceGroup(-1297614329)
                        composer2.startReplaceGroup(1897805416)
                        // The finishing callback captures the scope, the container and onDone, and
                        // is rebuilt if any of the three changes.
                        val scope = messagesDelegate as ContextScope
                        val changedScope = composer2.changedInstance(scope)
                        val container = thinkingDelegate as AppContainer
                        val changedContainer = changedScope or composer2.changedInstance(container)
                        val onDone = onBack as Function0<Unit>
                        val changedAll = changedContainer or composer2.changed(onDone)
                        var rememberedValue1 = composer2.rememberedValue()
                        if (changedAll || rememberedValue1 === policy) {
                            rememberedValue1 = `SetupScreenKt$SetupScreen$3$$ExternalSyntheticLambda3`(scope, container,
                                onDone, 0)
                            composer2.updateRememberedValue(rememberedValue1)
                        }
                        val onFinish = rememberedValue1 as Function0<Unit>
                        composer2.end(false)
                        CardKt.Button(onFinish, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$SetupScreenKt`.lambda_5, composer2, 805306368, 510)
                        composer2.end(false)
                    }
                    // The first end(true) closes the button row and the second closes the outer
                    // column, in the reverse of their opening order.
                    composer2.end(true)
                    composer2.end(true)
                }
            }
            7 -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // The click callback is keyed only on the Function3. The three states it
                    // captures are read from the fields just before it is built.
                    composer2.startReplaceGroup(-1735795527)
                    val function = onBack as Function3<Any?, Any?, Any?, Any?>
                    val changedFunction = composer2.changed(function)
                    var rememberedValue = composer2.rememberedValue()
                    val state = messagesDelegate as MutableState<*>
                    if (changedFunction || rememberedValue === policy) {
                        val state1 = thinkingDelegate as MutableState<*>
                        val state2 = vm as MutableState<*>
                        rememberedValue = `SetupScreenKt$$ExternalSyntheticLambda1`(function, state, state1, state2, 14)
                        composer2.updateRememberedValue(rememberedValue)
                    }
                    val onClick = rememberedValue as Function0<Unit>
                    composer2.end(false)
                    // The button is enabled only when the first state's string has a
                    // non-whitespace character. Both an empty string and '   ' disable it.
                    CardKt.TextButton(onClick, null, !(state.value as String).isBlank(), null, null, null, null, null,
                        null, `ComposableSingletons$TasksTabKt`.lambda_4, composer2, 805306368, 506)
                }
            }
            else -> {
                val composer2 = composer as ComposerImpl
                val i = (changed as Number).toInt()
                if ((i and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    // Column spaced 8 holding the two text fields, the date row and the hint text.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(`Arrangement$SpacedAligned`(8f),
                        `Alignment$Companion`.Start, composer2, 6)
                    val compoundKeyHash = composer2.compoundKeyHash
                    val map = composer2.currentCompositionLocalScope()
                    val modifier = Actual_jvmKt.materializeModifier(composer2, companion)
                    val nodeFactory = `ComposeUiNode$Companion`.Constructor
                    composer2.startReusableNode()
                    if (composer2.inserting) {
                        composer2.createNode(nodeFactory)
                    } else {
                        composer2.useNode()
                    }
                    val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(composer2, columnPolicy, setMeasurePolicy)
                    val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer2, map, setLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    if (composer2.inserting || composer2.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer2, compoundKeyHash, setKeyHash)
                    }
                    val setModifier = `ComposeUiNode$Companion`.SetModifier
                    AnchoredGroupPath.set_impl(composer2, modifier, setModifier)
                    val state = messagesDelegate as MutableState<*>
                    val value = state.value as String
                    val modifier1 = SizeKt.fillMaxWidth(companion, 1.0f)
                    composer2.startReplaceGroup(-1119961687)
                    // This cache has no keys, so the callback built on first composition, together
                    // with the state object it captured then, is reused for as long as this slot
                    // lives.
                    var rememberedValue = composer2.rememberedValue()
                    if (rememberedValue === policy) {
                        rememberedValue = `SetupScreenKt$$ExternalSyntheticLambda26`(state, 16)
                        composer2.updateRememberedValue(rememberedValue)
                    }
                    val onValueChange = rememberedValue as Function1<String, Unit>
                    composer2.end(false)
                    // The first field always shows the current string from its state and reports
                    // edits through the cached callback.
                    OutlinedTextFieldKt.OutlinedTextField(value, onValueChange, modifier1, false, false, null,
                        `ComposableSingletons$TasksTabKt`.lambda_7, null, null, null, null, null, null, false, null,
                        null, null, false, 0, 0, null, null, null, composer2, 1573296, 0, 0, 8388536)
                    val state1 = thinkingDelegate as MutableState<*>
                    val value1 = state1.value as String
                    val modifier2 = SizeKt.fillMaxWidth(companion, 1.0f)
                    composer2.startReplaceGroup(-1119957142)
                    var rememberedValue1 = composer2.rememberedValue()
                    if (rememberedValue1 === policy) {
                        rememberedValue1 = `SetupScreenKt$$ExternalSyntheticLambda26`(state1, 17)
                        composer2.updateRememberedValue(rememberedValue1)
                    }
                    val onValueChange1 = rememberedValue1 as Function1<String, Unit>
                    composer2.end(false)
                    // The second field is fed from thinkingDelegate's string in the same way as
                    // the first.
                    OutlinedTextFieldKt.OutlinedTextField(value1, onValueChange1, modifier2, false, false, null,
                        `ComposableSingletons$TasksTabKt`.lambda_8, null, null, null, null, null, null, false, null,
                        null, null, true, 0, 0, null, null, null, composer2, 1573296, 12582912, 0, 8257464)
                    val vertical = `Alignment$Companion`.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, composer2, 48)
                    val compoundKeyHash1 = composer2.compoundKeyHash
                    val map1 = composer2.currentCompositionLocalScope()
                    val modifier3 = Actual_jvmKt.materializeModifier(composer2, companion)
                    composer2.startReusableNode()
                    if (composer2.inserting) {
                        composer2.createNode(nodeFactory)
                    } else {
                        composer2.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer2, rowPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer2, map1, setLocals)
                    if (composer2.inserting || composer2.rememberedValue() != compoundKeyHash1) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash1, composer2, compoundKeyHash1,
                            setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer2, modifier3, setModifier)
                    composer2.startReplaceGroup(-1183878643)
                    var rememberedValue2 = composer2.rememberedValue()
                    if (rememberedValue2 === policy) {
                        // The date button's callback captures the state from onBack with tag 6.
                        // Like the text field callbacks, it is cached without keys.
                        val pickerState = onBack as MutableState<*>
                        rememberedValue2 = `TasksTabKt$$ExternalSyntheticLambda1`(pickerState, 6)
                        composer2.updateRememberedValue(rememberedValue2)
                    }
                    val onPickDate = rememberedValue2 as Function0<Unit>
                    composer2.end(false)
                    val dateState = vm as MutableState<*>
                    // The date button's label is built from the selected-date state, so it follows
                    // that state's value.
                    CardKt.OutlinedButton(onPickDate, null, false, null, null, null, null, null, null,
                        ThreadMap_jvmKt.rememberComposableLambda(1556361769,
                            `HomeScreenKt$HomeScreen$12$1$5$1`(dateState, 11), composer2), composer2, 805306374, 510)
                    composer2.startReplaceGroup(-1183875294)
                    // The clear button appears only when a date is set. A null date leaves this
                    // group empty.
                    if ((dateState.value as LocalDate?) != null) {
                        composer2.startReplaceGroup(-1183874135)
                        var rememberedValue3 = composer2.rememberedValue()
                        if (rememberedValue3 === policy) {
                            rememberedValue3 = `TasksTabKt$$ExternalSyntheticLambda1`(dateState, 7)
                            composer2.updateRememberedValue(rememberedValue3)
                        }
                        val onClearDate = rememberedValue3 as Function0<Unit>
                        composer2.end(false)
                        CardKt.TextButton(onClearDate, null, false, null, null, null, null, null, null,
                            `ComposableSingletons$TasksTabKt`.lambda_9, composer2, 805306374, 510)
                    }
                    composer2.end(false)
                    // Closes the date row. The end(true) after the hint text then closes the form
                    // column.
                    composer2.end(true)
                    val bodySmall = (composer2.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    // The hint is always shown in bodySmall and the onSurfaceVariant colour.
                    TextKt.Text__4IGK_g("Your changes are kept if the summary is generated again.", null,
                        (composer2.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer2, 6, 0, 65530)
                    composer2.end(true)
                }
            }
        }
    }

    /**
     * Draws the classId 5 usage summary. messagesDelegate holds the list of per-model totals, vm
     * the AppSettings with prices, onBack the SettingsViewModel, and thinkingDelegate a state
     * handed to each row's button callback.
     */
    private fun usageSection(composer: Any?, changed: Any?) {
        val journey = composer as ComposerImpl
        if (((changed as Number).toInt() and 3) == 2 && journey.skipping) {
            journey.skipToGroupEnd()
        } else {
            val state = messagesDelegate as MutableState<*>
            // An empty list shows only the placeholder line. The non-empty branch relies on at
            // least one element being present.
            if (!(state.value as List<*>).isEmpty()) {
                journey.startReplaceGroup(-1928963950)
                val modelTotals = state.value as List<`UsageLedger$ModelTotal`>
                // Adds every model's usage with plus. reduce throws on an empty list, and the
                // isEmpty check above keeps that from happening. Requests are summed separately;
                // totals of 3 and 5 requests give '8 requests'.
                val usage = modelTotals.map { it.usage }.reduce { acc, next -> acc.plus(next) }
                val requestsThisMonth = (state.value as List<`UsageLedger$ModelTotal`>).sumOf { it.requests }
                val tokens = UnsignedKt.`_access$tokens`(usage.input)
                val tokens2 = UnsignedKt.`_access$tokens`(usage.cachedInput)
                val tokens3 = UnsignedKt.`_access$tokens`(usage.output)
                val settings = vm as AppSettings
                val modelPrices = settings.modelPrices
                val vm3 = onBack as SettingsViewModel
                // The month cost comes from the container's usage records, filtered to this month
                // at the current time and priced with modelPrices, not from the totals in the
                // state.
                val monthCost = `UsageLedger$Companion`.cost(
                    `UsageLedger$Companion`.`thisMonth$default`(UsageLedger.Companion_2,
                        vm3.container.usage.records.value as List<*>, System.currentTimeMillis()),
                    modelPrices)
                // A cost below 0.01 reads ' · about under $0.01'. Otherwise the cost is rounded to
                // two decimals with a dot, so 1.234 reads ' · about $1.23'. A null cost adds
                // nothing.
                val costText = if (monthCost != null) {
                    val doubleValue = monthCost.toDouble()
                    " \u00b7 about " + (if (doubleValue < 0.01) "under $0.01"
                    else String.format(Locale.US, "$%.2f", doubleValue))
                } else {
                    ""
                }
                TextKt.Text__4IGK_g(
                    "This month: $requestsThisMonth requests, $tokens tokens in ($tokens2 from cache), $tokens3 out$costText",
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    (journey.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, journey, 0, 0, 65534)
                journey.startReplaceGroup(-477851572)
                val policy = `Composer$Companion`.Empty
                // Each model total becomes one Row: a weighted column with the label and details,
                // followed by a button.
                for (total in state.value as List<`UsageLedger$ModelTotal`>) {
                    // Prices are looked up by the total's key. A missing entry gives null, which
                    // drops the cost text and passes null to the button content.
                    val price = settings.modelPrices[total.key] as ModelPrice?
                    val vertical = `Alignment$Companion`.CenterVertically
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, vertical, journey, 48)
                    val compoundKeyHash = journey.compoundKeyHash
                    val map = journey.currentCompositionLocalScope()
                    val modifier = Actual_jvmKt.materializeModifier(journey, companion)
                    val nodeFactory = `ComposeUiNode$Companion`.Constructor
                    journey.startReusableNode()
                    if (journey.inserting) {
                        journey.createNode(nodeFactory)
                    } else {
                        journey.useNode()
                    }
                    val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(journey, rowPolicy, setMeasurePolicy)
                    val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(journey, map, setLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    if (journey.inserting || journey.rememberedValue() != compoundKeyHash) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash, journey, compoundKeyHash, setKeyHash)
                    }
                    val setModifier = `ComposeUiNode$Companion`.SetModifier
                    AnchoredGroupPath.set_impl(journey, modifier, setModifier)
                    val modifier1 = RowScopeInstance.INSTANCE.weight(companion, 1.0f, true)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, `Alignment$Companion`.Start,
                        journey, 0)
                    val compoundKeyHash1 = journey.compoundKeyHash
                    val map1 = journey.currentCompositionLocalScope()
                    val modifier2 = Actual_jvmKt.materializeModifier(journey, modifier1)
                    journey.startReusableNode()
                    if (journey.inserting) {
                        journey.createNode(nodeFactory)
                    } else {
                        journey.useNode()
                    }
                    AnchoredGroupPath.set_impl(journey, columnPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(journey, map1, setLocals)
                    if (journey.inserting || journey.rememberedValue() != compoundKeyHash1) {
                        `IntListKt$$ExternalSyntheticOutline0`.m(compoundKeyHash1, journey, compoundKeyHash1,
                            setKeyHash)
                    }
                    AnchoredGroupPath.set_impl(journey, modifier2, setModifier)
                    // A blank model name falls back to the provider name.
                    val label = if (total.model.isBlank()) total.provider else total.model
                    val localTypography = TypographyKt.LocalTypography
                    TextKt.Text__4IGK_g(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, (journey.consume(localTypography) as Typography).bodyMedium, journey, 0, 0, 65534)
                    val usage3 = total.usage
                    val digest2 = UnsignedKt.`_access$tokens`(usage3.input)
                    val tokens5 = UnsignedKt.`_access$tokens`(usage3.output)
                    // The per-model cost uses the same threshold and format as the month cost but
                    // without 'about'. For example, 0.004 reads ' · under $0.01' and 0.42 reads '
                    // · $0.42'.
                    val priceText = if (price != null) {
                        val cost = price.cost(usage3)
                        " \u00b7 " + (if (cost < 0.01) "under $0.01"
                        else String.format(Locale.US, "$%.2f", cost))
                    } else {
                        ""
                    }
                    // Appended only when the usage is flagged as estimated.
                    val estimatedText = if (usage3.estimated) " \u00b7 partly estimated" else ""
                    // With 5 requests, a price and an estimated flag, the line reads '5 requests ·
                    // <in> in · <out> out · $0.42 · partly estimated', with the token counts
                    // formatted as in the summary.
                    val details =
                        "${total.requests} requests \u00b7 $digest2 in \u00b7 $tokens5 out$priceText$estimatedText"
                    val labelSmall = (journey.consume(localTypography) as Typography).labelSmall
                    TextKt.Text__4IGK_g(details, null,
                        (journey.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null,
                        null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelSmall, journey, 0, 0, 65530)
                    // Closes the column node. The row stays open until its button has been
                    // emitted.
                    journey.end(true)
                    journey.startReplaceGroup(-331214604)
                    val changedTotal = journey.changedInstance(total)
                    var rememberedValue = journey.rememberedValue()
                    // The row's callback captures this total and the state from thinkingDelegate,
                    // and is rebuilt only when a different total instance arrives.
                    if (changedTotal || rememberedValue === policy) {
                        rememberedValue = `HomeScreenKt$$ExternalSyntheticLambda8`(total, 26,
                            thinkingDelegate as MutableState<*>)
                        journey.updateRememberedValue(rememberedValue)
                    }
                    val onClick = rememberedValue as Function0<Unit>
                    journey.end(false)
                    // The button content is built from the price, which may be null.
                    CardKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                        ThreadMap_jvmKt.rememberComposableLambda(-576824168, `HomeScreenKt$NoteRow$1`(10, price),
                            journey), journey, 805306368, 510)
                    // Closes this model's row node before the next iteration opens another.
                    journey.end(true)
                }
                journey.end(false)
                journey.startReplaceGroup(-477820555)
                // The clear-usage callback is a bound reference to SettingsViewModel.clearUsage,
                // cached per view model instance. The Job that clearUsage returns is not used
                // here.
                val changedModel = journey.changedInstance(vm3)
                var rememberedValue = journey.rememberedValue()
                if (changedModel || rememberedValue === policy) {
                    rememberedValue = `SettingsScreenKt$UsageSection$1$4$1`(0, 8, SettingsViewModel::class.java, vm3,
                        "clearUsage", "clearUsage()Lkotlinx/coroutines/Job;")
                    journey.updateRememberedValue(rememberedValue)
                }
                val onClearUsage = rememberedValue as Function0<Unit>
                journey.end(false)
                CardKt.TextButton(onClearUsage, null, false, null, null, null, null, null, null,
                    `ComposableSingletons$SettingsScreenKt`.lambda_11, journey, 805306368, 510)
                // Closes the non-empty replace group opened at the start of this branch.
                journey.end(false)
            } else {
                journey.startReplaceGroup(-1929169635)
                val bodySmall = (journey.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                TextKt.Text__4IGK_g("No AI requests this month yet.", null,
                    (journey.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, journey, 6, 0, 65530)
                journey.end(false)
            }
            // The footnote follows either branch, so it shows even when there is no usage yet.
            val labelSmall = (journey.consume(TypographyKt.LocalTypography) as Typography).labelSmall
            TextKt.Text__4IGK_g("Token counts come from your provider; when it doesn't report them they are estimated. Enter each model's price from your provider's pricing page to see costs.",
                null, (journey.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L, null,
                null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelSmall, journey, 6, 0, 65530)
        }
    }
}
