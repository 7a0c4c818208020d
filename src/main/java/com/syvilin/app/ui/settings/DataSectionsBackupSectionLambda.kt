/*
 * Draws the bodies of several settings cards from one composable function object: backup and
 * restore controls, the confirm button of a project dialog, a storage usage breakdown with a
 * retention menu, export destination cards, and reminder toggles. The integer kind picks which of
 * these `invoke` draws. Every constructor fills the same five reference fields, but what each
 * field holds depends on the kind, so each branch casts the fields back to the types it needs.
 * State comes in through MutableState objects and settings snapshots captured at construction.
 * User actions go out through remembered callbacks that write those states or call the view model.
 * Every branch opens and closes its replace groups and layout nodes in strict nested order,
 * because the composer tracks structure by position.
 */
package com.syvilin.app.ui.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.CheckboxKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.ProgressIndicatorKt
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
import androidx.compose.ui.unit.dp
import com.syvilin.app.backup.BackupManager
import com.syvilin.app.data.ExportSecret
import com.syvilin.app.storage.StorageManager
import com.syvilin.app.ui.projects.`ComposableSingletons$ProjectScreensKt`
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ExportSettings
import kotlin.UnsignedKt
import kotlin.collections.SetsKt
import okio.Okio

/**
 * Implements the two-argument composer-and-flags signature, so an instance can be passed wherever
 * composable content is expected. Kind 0 draws the backup card, 1 the confirm button, 2 the
 * storage card and 3 the export card; any other value draws the reminder card.
 */
@Suppress("UNCHECKED_CAST")
class DataSectionsBackupSectionLambda : Function2<Any?, Any?, Unit> {
    /**
     * Chooses the branch in invoke. The typed constructors set it to 0, 3 or 1. The general
     * constructor sets it to any value and is the only way to reach the storage branch and the
     * reminder branch.
     */
    val kind: Int
    /**
     * Holds the settings view model in every kind except 1, where it holds the four-argument
     * confirm callback instead.
     */
    val vm: Any?
    val withRecordingsDelegate: Any?
    val stateDelegate: Any?
    val openFile: Any?
    val askBackupPasswordDelegate: Any?

    constructor(
        vm: SettingsViewModel,
        withRecordingsDelegate: MutableState<*>,
        stateDelegate: MutableState<*>,
        openFile: ManagedActivityResultLauncher<*, *>,
        askBackupPasswordDelegate: MutableState<*>
    ) {
        // Backup card: openFile receives the launcher that opens a backup file, and the other
        // fields receive the recordings flag, the backup state and the password-request flag that
        // match their names.
        this.kind = 0
        this.vm = vm
        this.withRecordingsDelegate = withRecordingsDelegate
        this.stateDelegate = stateDelegate
        this.openFile = openFile
        this.askBackupPasswordDelegate = askBackupPasswordDelegate
    }

    /**
     * Export card: the settings snapshot goes into openFile. withRecordingsDelegate holds the key
     * of the expanded card, stateDelegate holds the set of stored secrets, and
     * askBackupPasswordDelegate holds input state passed on to the service cards.
     */
    constructor(
        settings: ExportSettings,
        vm: SettingsViewModel,
        withRecordingsDelegate: MutableState<*>,
        stateDelegate: MutableState<*>,
        askBackupPasswordDelegate: MutableState<*>
    ) {
        this.kind = 3
        // openFile is reused for the export settings because this kind needs no launcher; the
        // export branch casts it back to ExportSettings.
        this.openFile = settings
        this.vm = vm
        this.withRecordingsDelegate = withRecordingsDelegate
        this.stateDelegate = stateDelegate
        this.askBackupPasswordDelegate = askBackupPasswordDelegate
    }

    /**
     * Takes kind directly and stores each argument in the field of the same name without any type
     * check. The storage card expects usage state, menu visibility state, AppSettings and
     * retention state in withRecordingsDelegate, stateDelegate, openFile and
     * askBackupPasswordDelegate. The reminder card expects AppSettings, a Context and two
     * permission launchers in those same fields. A mismatch shows up only as a ClassCastException
     * once invoke runs.
     */
    constructor(
        withRecordingsDelegate: Any?,
        stateDelegate: Any?,
        openFile: Any?,
        vm: SettingsViewModel,
        askBackupPasswordDelegate: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.withRecordingsDelegate = withRecordingsDelegate
        this.stateDelegate = stateDelegate
        this.openFile = openFile
        this.vm = vm
        this.askBackupPasswordDelegate = askBackupPasswordDelegate
    }

    /**
     * Confirm button: vm carries the callback and withRecordingsDelegate carries the name text
     * state. The other three states supply the remaining callback arguments in the order
     * stateDelegate, askBackupPasswordDelegate, openFile.
     */
    constructor(
        onConfirm: Function4<*, *, *, *, *>,
        withRecordingsDelegate: MutableState<*>,
        stateDelegate: MutableState<*>,
        askBackupPasswordDelegate: MutableState<*>,
        openFile: MutableState<*>
    ) {
        this.kind = 1
        // The callback sits in the view model field; the confirm branch casts it back to a
        // four-argument function and never treats it as a view model.
        this.vm = onConfirm
        this.withRecordingsDelegate = withRecordingsDelegate
        this.stateDelegate = stateDelegate
        this.askBackupPasswordDelegate = askBackupPasswordDelegate
        this.openFile = openFile
    }

    /**
     * The composer calls this with itself and the change flags. Both arrive untyped and are cast
     * inside each branch, so passing anything other than a ComposerImpl and a Number fails at that
     * cast.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?) {
        // Each branch below starts with the same skip check and then draws one card body.
        when (kind) {
            // Backup card content
            0 -> {
                val composer = composerArg as ComposerImpl
                // When the flags report unchanged inputs and the composer allows skipping, the
                // whole body is skipped and the UI drawn last time stays in place.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The typography local is read once here and reused for the intro, the
                    // checkbox label and the progress text.
                    val typographyLocal = TypographyKt.LocalTypography
                    // The intro uses the small body style and the surface-variant color, so it
                    // reads as secondary to the controls below it.
                    val intro = (composer.consume(typographyLocal) as Typography).bodySmall
                    TextKt.Text__4IGK_g(
                        "Saves your meetings with their transcripts and summaries, notes, saved voices, settings and AI usage in one file encrypted with a password, for example to Google Drive or a computer. API keys and passwords aren't included. Restoring adds what this phone doesn't have yet and never overwrites anything.",
                        null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                        null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, intro, composer, 6, 0, 65530
                    )
                    // The row gets a full-width clickable modifier, so tapping the label text
                    // toggles recordings too, not only tapping the checkbox.
                    val fillWidth = Modifier.fillMaxWidth(1.0f)
                    // The replace group gives this remembered callback a fixed slot. The callback
                    // has no keys: it is built on first composition and reused afterwards, since
                    // it captures only the recordings state object.
                    composer.startReplaceGroup(1623407330)
                    var toggleRecordings = composer.rememberedValue()
                    val empty = Composer.Empty
                    val withRecordings = withRecordingsDelegate as MutableState<Boolean>
                    if (toggleRecordings === empty) {
                        // Flips the flag, so successive taps on the row alternate between
                        // including and leaving out recordings.
                        toggleRecordings = { withRecordings.value = !withRecordings.value }
                        composer.updateRememberedValue(toggleRecordings)
                    }
                    composer.endReplaceGroup()
                    val rowModifier = fillWidth.clickable(onClick = toggleRecordings as () -> Unit)
                    // The measure policy, compound key hash, composition locals and materialized
                    // modifier are all read before the node starts, because each is taken from the
                    // composer's current position.
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowMaterialized = Actual_jvmKt.materializeModifier(composer, rowModifier)
                    val constructor = ComposeUiNode.Constructor
                    // A layout node is created only while inserting, that is on the first
                    // composition of this position; later compositions reuse the node already in
                    // the tree.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    // The measure policy and locals are written on every pass; set_impl leaves the
                    // node alone when the value is unchanged.
                    AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer, rowLocals, setLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written to the node only when the node is new or differs
                    // from the hash remembered here, which avoids a node update on each
                    // recomposition.
                    if (composer.inserting || composer.rememberedValue() != rowHash) {
                        composer.updateRememberedValue(rowHash)
                        composer.apply(rowHash, setCompositeKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    AnchoredGroupPath.set_impl(composer, rowMaterialized, setModifier)
                    // The checkbox reads the same state that the row click flips, so both controls
                    // always show the same value.
                    val checked = withRecordings.value
                    composer.startReplaceGroup(-1843019020)
                    var onCheckedChange = composer.rememberedValue()
                    if (onCheckedChange === empty) {
                        // The checkbox writes the value it reports rather than flipping, so a
                        // checkbox tap and the row's own click handler cannot undo each other.
                        onCheckedChange = { isChecked: Boolean -> withRecordings.value = isChecked }
                        composer.updateRememberedValue(onCheckedChange)
                    }
                    composer.endReplaceGroup()
                    CheckboxKt.Checkbox(checked, onCheckedChange as (Boolean) -> Unit, null, false, null, null, composer, 48)
                    TextKt.Text__4IGK_g(
                        "Include recordings (much larger)", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, (composer.consume(typographyLocal) as Typography).bodyMedium,
                        composer, 6, 0, 65534
                    )
                    // Closes the checkbox row; it must pair with the startReusableNode above, or
                    // every later node would attach to the wrong parent.
                    composer.endNode()
                    val backupState = stateDelegate as MutableState<BackupManager.State>
                    // Only the Working state counts as busy.
                    val busy = backupState.value is BackupManager.State.Working
                    val buttonsPolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Top, composer, 6)
                    val buttonsHash = composer.compoundKeyHash
                    val buttonsLocals = composer.currentCompositionLocalMap
                    val buttonsMaterialized = Actual_jvmKt.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, buttonsPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, buttonsLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != buttonsHash) {
                        composer.updateRememberedValue(buttonsHash)
                        composer.apply(buttonsHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, buttonsMaterialized, setModifier)
                    composer.startReplaceGroup(-1843009479)
                    // The remembered callback only captures the password-request state, so it is
                    // built once.
                    var askForPassword = composer.rememberedValue()
                    if (askForPassword === empty) {
                        val askBackupPassword = askBackupPasswordDelegate as MutableState<Boolean>
                        // The backup button only raises the password-request flag; nothing in this
                        // card starts a backup directly.
                        askForPassword = { askBackupPassword.value = true }
                        composer.updateRememberedValue(askForPassword)
                    }
                    composer.endReplaceGroup()
                    // Both buttons share this flag, so while a backup or restore is Working
                    // neither can start another operation.
                    val enabled = !busy
                    CardKt.FilledTonalButton(
                        askForPassword as () -> Unit, null, enabled, null, null, null, null, null, null,
                        `ComposableSingletons$DataSectionsKt`.lambda_3, composer, 805306374, 506
                    )
                    composer.startReplaceGroup(-1843006048)
                    val launcher = openFile as ManagedActivityResultLauncher<Array<String>, *>
                    // The callback is keyed on the launcher instance. If a different launcher
                    // arrives, the callback is rebuilt so launch never goes to a stale one.
                    val launcherChanged = composer.changedInstance(launcher)
                    var openBackupFile = composer.rememberedValue()
                    if (launcherChanged || openBackupFile === empty) {
                        // Both MIME types go to the picker as one array; the wildcard lets a
                        // backup file be chosen even when the picker does not report it as
                        // octet-stream.
                        openBackupFile = { launcher.launch(arrayOf("application/octet-stream", "*/*")) }
                        composer.updateRememberedValue(openBackupFile)
                    }
                    composer.endReplaceGroup()
                    CardKt.OutlinedButton(
                        openBackupFile as () -> Unit, null, enabled, null, null, null, null, null, null,
                        `ComposableSingletons$DataSectionsKt`.lambda_4, composer, 805306368, 506
                    )
                    // Closes the button row opened above.
                    composer.endNode()
                    // The state is read into a local so the type checks below can smart-cast it to
                    // each state subtype.
                    val s = backupState.value
                    if (s is BackupManager.State.Working) {
                        composer.startReplaceGroup(-1213250983)
                        val progress = s.progress
                        val message = s.message
                        // Example: message "Encrypting" with progress 0.427 gives "Encrypting ·
                        // 42%", since toInt drops the fraction; with no progress it gives
                        // "Encrypting…".
                        val text = if (progress != null) "$message · ${(progress * 100).toInt()}%" else "$message…"
                        TextKt.Text__4IGK_g(
                            text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, (composer.consume(typographyLocal) as Typography).bodySmall, composer, 0, 0, 65534
                        )
                        // A known fraction gives a determinate bar, and a null fraction gives an
                        // indeterminate bar. Each case sits in its own replace group so switching
                        // between them keeps the slots aligned.
                        if (progress != null) {
                            composer.startReplaceGroup(-1213036184)
                            composer.startReplaceGroup(1623439498)
                            // The progress provider is keyed on the value, so a new fraction
                            // replaces the remembered lambda and the bar reads the current number.
                            val progressChanged = composer.changed(progress as Any?)
                            var progressValue = composer.rememberedValue()
                            if (progressChanged || progressValue === empty) {
                                progressValue = { progress }
                                composer.updateRememberedValue(progressValue)
                            }
                            composer.endReplaceGroup()
                            ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(
                                progressValue as () -> Float,
                                Modifier.fillMaxWidth(1.0f), 0L, 0L, 0, 0.0f, null, composer, 48, 124
                            )
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(-1212908340)
                            ProgressIndicatorKt.LinearProgressIndicator_rIrjwxo(
                                Modifier.fillMaxWidth(1.0f),
                                0L, 0L, 0, 0.0f, composer, 6
                            )
                            composer.endReplaceGroup()
                        }
                        composer.endReplaceGroup()
                    } else {
                        // Done and Failed both pass their message to Outcome with dismissBackup as
                        // the dismiss action. They differ only in the boolean, which is false for
                        // Done and true for Failed.
                        val isDone = s is BackupManager.State.Done
                        val model = vm as SettingsViewModel
                        if (isDone) {
                            composer.startReplaceGroup(1623446558)
                            val message = (s as BackupManager.State.Done).message
                            composer.startReplaceGroup(1623447983)
                            // Keyed on the model instance, so a new view model replaces the bound
                            // reference instead of dismissing on an old one.
                            val modelChanged = composer.changedInstance(model)
                            var dismiss = composer.rememberedValue()
                            if (modelChanged || dismiss === empty) {
                                dismiss = model::dismissBackup
                                composer.updateRememberedValue(dismiss)
                            }
                            composer.endReplaceGroup()
                            Okio.Outcome(message, false, dismiss as () -> Unit, composer, 48)
                            composer.endReplaceGroup()
                        } else if (s is BackupManager.State.Failed) {
                            composer.startReplaceGroup(1623450077)
                            val message = s.message
                            composer.startReplaceGroup(1623451471)
                            val modelChanged = composer.changedInstance(model)
                            var dismiss = composer.rememberedValue()
                            if (modelChanged || dismiss === empty) {
                                dismiss = model::dismissBackup
                                composer.updateRememberedValue(dismiss)
                            }
                            composer.endReplaceGroup()
                            Okio.Outcome(message, true, dismiss as () -> Unit, composer, 48)
                            composer.endReplaceGroup()
                        } else {
                            // Idle draws nothing but still opens an empty group, which keeps the
                            // group structure stable. A state outside Working, Done, Failed and
                            // Idle throws NoWhenBranchMatchedException.
                            if (s != BackupManager.State.Idle) {
                                composer.startReplaceGroup(1623428990)
                                composer.endReplaceGroup()
                                throw NoWhenBranchMatchedException()
                            }
                            composer.startReplaceGroup(1623453346)
                            composer.endReplaceGroup()
                        }
                    }
                }
            }
            // Confirm button of the project dialog
            1 -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceGroup(-1622964453)
                    // In this kind the view model field holds the confirm callback, and
                    // withRecordingsDelegate holds the project name text.
                    val onConfirm = vm as Function4<Any?, Any?, Any?, Any?, Any?>
                    val name = withRecordingsDelegate as MutableState<String>
                    // Uses `or` rather than `||` so every changed call runs on each pass. Each
                    // call reads and advances a composer slot, and short-circuiting would leave
                    // later slots misaligned.
                    val invalid = composer.changed(onConfirm) or composer.changed(name) or
                        composer.changed(stateDelegate) or
                        composer.changed(askBackupPasswordDelegate) or
                        composer.changed(openFile)
                    var confirm = composer.rememberedValue()
                    // Any change among the five inputs rebuilds the callback, so it never captures
                    // an old state object.
                    if (invalid || confirm === Composer.Empty) {
                        val second = stateDelegate as MutableState<*>
                        val third = askBackupPasswordDelegate as MutableState<*>
                        val fourth = openFile as MutableState<*>
                        // The values are read when the button is clicked, not when the callback is
                        // built. Example: a typed name of "  Weekly sync " is passed as "Weekly
                        // sync", followed by the current values of the other three states.
                        confirm = { onConfirm(name.value.trim(), second.value, third.value, fourth.value) }
                        composer.updateRememberedValue(confirm)
                    }
                    composer.endReplaceGroup()
                    // The button is enabled only when the name is not blank, so a name made only
                    // of spaces cannot be confirmed.
                    CardKt.TextButton(
                        confirm as () -> Unit, null, !name.value.isBlank(), null, null,
                        null, null, null, null, `ComposableSingletons$ProjectScreensKt`.lambda_13, composer,
                        805306368, 506
                    )
                }
            }
            // Storage card content
            2 -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // A null usage value means storage has not been measured yet, so the card
                    // shows "Measuring…" instead of the breakdown.
                    val u = (withRecordingsDelegate as MutableState<StorageManager.Usage?>).value
                    if (u == null) {
                        composer.startReplaceGroup(326147103)
                        TextKt.Text__4IGK_g(
                            "Measuring…", null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                            0, false, 0, 0, null,
                            (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall, composer, 6, 0,
                            65534
                        )
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(326249062)
                        val recordings = u.recordings
                        val meetings = u.meetings
                        val models = u.models
                        val searchIndex = u.searchIndex
                        val cache = u.cache
                        // The headline is the sum of the five categories. Example: 300 MB
                        // recordings, 40 MB meetings, 900 MB models, 10 MB search index and 0
                        // cache give 1250 MB, which formatBytes turns into the text shown.
                        TextKt.Text__4IGK_g(
                            "SyviLin uses ${SetsKt.formatBytes(recordings + meetings + models + searchIndex + cache)} on this phone.",
                            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                            0, null, (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium, composer,
                            0, 0, 65534
                        )
                        // These four lines always appear, even when a category is zero.
                        Okio.StorageLine("Recordings", recordings, composer, 6)
                        Okio.StorageLine("Meetings, transcripts & notes", meetings, composer, 6)
                        Okio.StorageLine("On-device models", models, composer, 6)
                        Okio.StorageLine("Search index", searchIndex, composer, 6)
                        // The temporary-files line appears only when the cache is above zero.
                        if (cache > 0L) {
                            Okio.StorageLine("Temporary files", cache, composer, 6)
                        }
                        composer.endReplaceGroup()
                    }
                    // Below the figures sits a full-width row: a text column on the left and, on
                    // the right, a box holding the retention button and its menu.
                    val fillWidth = Modifier.fillMaxWidth(1.0f)
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap
                    val rowMaterialized = Actual_jvmKt.materializeModifier(composer, fillWidth)
                    val constructor = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer, rowLocals, setLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != rowHash) {
                        composer.updateRememberedValue(rowHash)
                        composer.apply(rowHash, setCompositeKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    AnchoredGroupPath.set_impl(composer, rowMaterialized, setModifier)
                    // A weight of 1 with fill lets the column take all the width the box leaves.
                    // The long hint then wraps instead of pushing the button off the row.
                    val weighted = with(RowScopeInstance) { Modifier.weight(1.0f, true) }
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    val columnMaterialized = Actual_jvmKt.materializeModifier(composer, weighted)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, columnPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, columnLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != columnHash) {
                        composer.updateRememberedValue(columnHash)
                        composer.apply(columnHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, columnMaterialized, setModifier)
                    val typographyLocal = TypographyKt.LocalTypography
                    TextKt.Text__4IGK_g(
                        "Keep recordings", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, (composer.consume(typographyLocal) as Typography).bodyMedium, composer, 6, 0, 65534
                    )
                    val hint = (composer.consume(typographyLocal) as Typography).bodySmall
                    TextKt.Text__4IGK_g(
                        "Older recordings are deleted to save space. Transcripts, summaries and notes stay; meetings that weren't transcribed keep their audio.",
                        null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                        null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hint, composer, 6, 0,
                        65530
                    )
                    // Closes the text column; the box that follows is the row's second child.
                    composer.endNode()
                    // Top-start alignment without propagated minimum constraints; the box holds
                    // the button and the menu, so the menu is anchored to the button.
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val boxHash = composer.compoundKeyHash
                    val boxLocals = composer.currentCompositionLocalMap
                    val boxMaterialized = Actual_jvmKt.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, boxPolicy, setMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, boxLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != boxHash) {
                        composer.updateRememberedValue(boxHash)
                        composer.apply(boxHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, boxMaterialized, setModifier)
                    composer.startReplaceGroup(1787249854)
                    // Neither the open nor the close callback has keys, since both capture only
                    // the menu visibility state.
                    var openMenu = composer.rememberedValue()
                    val empty = Composer.Empty
                    val menuVisible = stateDelegate as MutableState<Boolean>
                    if (openMenu === empty) {
                        openMenu = { menuVisible.value = true }
                        composer.updateRememberedValue(openMenu)
                    }
                    composer.endReplaceGroup()
                    val settings = openFile as AppSettings
                    // The button label is a remembered composable built from the settings
                    // snapshot, and clicking the button sets the menu visibility to true.
                    CardKt.TextButton(
                        openMenu as () -> Unit, null, false, null, null, null, null, null, null,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            875423359,
                            `DataSectionsKt$StorageSection$2$1$2$2`(settings, 0), composer
                        ), composer, 805306374, 510
                    )
                    // The menu's expanded flag is the same state the button sets and the close
                    // callback clears.
                    val expanded = menuVisible.value
                    composer.startReplaceGroup(1787254783)
                    var closeMenu = composer.rememberedValue()
                    if (closeMenu === empty) {
                        // A dismiss request, such as tapping outside the menu, hides it by
                        // clearing the visibility state.
                        closeMenu = { menuVisible.value = false }
                        composer.updateRememberedValue(closeMenu)
                    }
                    composer.endReplaceGroup()
                    val model = vm as SettingsViewModel
                    val keepDays = askBackupPasswordDelegate as MutableState<*>
                    // The menu content receives the visibility state, the retention state and the
                    // view model, so its items can act on all three.
                    AndroidMenu_androidKt.DropdownMenu_IlH_yew(
                        expanded, closeMenu as () -> Unit, null, 0L, null, null, null,
                        0L, 0.0f, 0.0f, null,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            -1048467225,
                            `DataSectionsKt$StorageSection$2$1$2$4`(0, menuVisible, keepDays, model), composer
                        ), composer, 48, 48
                    )
                    // The first endNode closes the box and the second closes the row; the order
                    // must mirror the starts.
                    composer.endNode()
                    composer.endNode()
                }
            }
            // Export card content
            3 -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Every status and toggle below reads this one snapshot, captured at
                    // construction.
                    val settings = openFile as ExportSettings
                    val includeTranscript = settings.includeTranscript
                    composer.startReplaceGroup(424131899)
                    val model = vm as SettingsViewModel
                    val modelChanged = composer.changedInstance(model)
                    var onIncludeTranscript = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (modelChanged || onIncludeTranscript === empty) {
                        // Keyed on the model. The toggle hands updateExport a copy transform that
                        // changes only includeTranscript, leaving the other export fields as they
                        // are.
                        onIncludeTranscript = { include: Boolean -> model.updateExport { copy(includeTranscript = include) } }
                        composer.updateRememberedValue(onIncludeTranscript)
                    }
                    composer.endReplaceGroup()
                    UnsignedKt.ToggleRow(
                        "Include the full transcript",
                        "Otherwise exports contain the summary, decisions, action items and questions.",
                        includeTranscript, onIncludeTranscript as (Boolean) -> Unit, composer, 54
                    )
                    // Holds the key of the one expanded card, or null. Every card's toggle either
                    // sets its own key or clears it, so at most one card is open at a time.
                    val openCard = withRecordingsDelegate as MutableState<String?>
                    val emailExpanded = openCard.value == "email"
                    composer.startReplaceGroup(424136573)
                    val emailChanged = composer.changed(openCard)
                    var toggleEmail = composer.rememberedValue()
                    if (emailChanged || toggleEmail === empty) {
                        // Tapping the open card clears the key, and tapping a closed card replaces
                        // the key. Example: with "email" open, tapping the "notion" card sets
                        // "notion" and the email card collapses.
                        toggleEmail = { openCard.value = if (openCard.value == "email") null else "email" }
                        composer.updateRememberedValue(toggleEmail)
                    }
                    composer.endReplaceGroup()
                    // The email card's subtitle is fixed text and does not depend on setup.
                    UnsignedKt.ExportCard(
                        "Email", "Default recipients", emailExpanded, toggleEmail as () -> Unit,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            948015269,
                            `SettingsScreenKt$ExportSection$1$3`(settings, model), composer
                        ), composer, 24630
                    )
                    val storedSecrets = stateDelegate as MutableState<Set<ExportSecret>>
                    // Each service is ready only when its token is in the stored secret set and
                    // its target identifier in the settings is not blank; missing either one gives
                    // "Not set up".
                    val notionLinked = storedSecrets.value.contains(ExportSecret.NOTION_TOKEN)
                    // Declared as a var so the check further down can change it to "Ready".
                    var calendarStatus = "Not set up"
                    val notionStatus = if (notionLinked && !settings.notionParent.isBlank()) "Ready" else "Not set up"
                    val notionExpanded = openCard.value == "notion"
                    composer.startReplaceGroup(424148895)
                    val notionChanged = composer.changed(openCard)
                    var toggleNotion = composer.rememberedValue()
                    if (notionChanged || toggleNotion === empty) {
                        toggleNotion = { openCard.value = if (openCard.value == "notion") null else "notion" }
                        composer.updateRememberedValue(toggleNotion)
                    }
                    composer.endReplaceGroup()
                    val secretInput = askBackupPasswordDelegate as MutableState<*>
                    UnsignedKt.ExportCard(
                        "Notion", notionStatus, notionExpanded, toggleNotion as () -> Unit,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            -630822450,
                            `SettingsScreenKt$ExportSection$1$5`(model, settings, storedSecrets, secretInput), composer
                        ), composer,
                        24582
                    )
                    // Same rule as above: the workspace token must be stored and the workspace id
                    // must not be blank.
                    val affineStatus = if (storedSecrets.value.contains(ExportSecret.AFFINE_TOKEN) &&
                        !settings.affineWorkspaceId.isBlank()
                    ) "Ready" else "Not set up"
                    val affineExpanded = openCard.value == "affine"
                    composer.startReplaceGroup(424178015)
                    val affineChanged = composer.changed(openCard)
                    var toggleAffine = composer.rememberedValue()
                    if (affineChanged || toggleAffine === empty) {
                        toggleAffine = { openCard.value = if (openCard.value == "affine") null else "affine" }
                        composer.updateRememberedValue(toggleAffine)
                    }
                    composer.endReplaceGroup()
                    UnsignedKt.ExportCard(
                        "AFFiNE", affineStatus, affineExpanded, toggleAffine as () -> Unit,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            419046765,
                            `SettingsScreenKt$ExportSection$1$5`(settings, model, storedSecrets, secretInput, 1), composer
                        ), composer,
                        24582
                    )
                    // The calendar becomes Ready only when a server URL is set and its password is
                    // stored; either one missing keeps "Not set up".
                    if (!settings.caldavUrl.isBlank() &&
                        storedSecrets.value.contains(ExportSecret.CALDAV_PASSWORD)
                    ) {
                        calendarStatus = "Ready"
                    }
                    val calendarExpanded = openCard.value == "caldav"
                    composer.startReplaceGroup(424215231)
                    val calendarChanged = composer.changed(openCard)
                    var toggleCalendar = composer.rememberedValue()
                    if (calendarChanged || toggleCalendar === empty) {
                        toggleCalendar = { openCard.value = if (openCard.value == "caldav") null else "caldav" }
                        composer.updateRememberedValue(toggleCalendar)
                    }
                    composer.endReplaceGroup()
                    UnsignedKt.ExportCard(
                        "Calendar & tasks (Baikal / CalDAV)", calendarStatus, calendarExpanded, toggleCalendar as () -> Unit,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            1468915980,
                            `SettingsScreenKt$ExportSection$1$5`(settings, model, storedSecrets, secretInput, 2), composer
                        ), composer,
                        24582
                    )
                    // This card's status describes the upload mode chosen in the settings rather
                    // than whether setup is complete.
                    val googleStatus = if (settings.googleDirectUpload) "Direct upload" else "Opens a Word file in Google Docs"
                    val googleExpanded = openCard.value == "google"
                    composer.startReplaceGroup(424271423)
                    val googleChanged = composer.changed(openCard)
                    var toggleGoogle = composer.rememberedValue()
                    if (googleChanged || toggleGoogle === empty) {
                        toggleGoogle = { openCard.value = if (openCard.value == "google") null else "google" }
                        composer.updateRememberedValue(toggleGoogle)
                    }
                    composer.endReplaceGroup()
                    UnsignedKt.ExportCard(
                        "Google Docs", googleStatus, googleExpanded, toggleGoogle as () -> Unit,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            -1776182101,
                            `SettingsScreenKt$ExportSection$1$3`(model, settings), composer
                        ), composer, 24582
                    )
                }
            }
            // Reminder card content
            else -> {
                val composer = composerArg as ComposerImpl
                if (((changedArg as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The reminder card starts with a secondary-colored explanation, using the
                    // same style as the backup intro.
                    val hint = (composer.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    TextKt.Text__4IGK_g(
                        "A daily notification listing action items that are overdue or due that day. Find all of them under Tasks on the home screen.",
                        null, (composer.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).onSurfaceVariant, 0L,
                        null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hint, composer, 6, 0,
                        65530
                    )
                    // In this kind the fields hold the settings snapshot, the Context and two
                    // permission launchers.
                    val s = withRecordingsDelegate as AppSettings
                    val taskReminders = s.taskReminders
                    composer.startReplaceGroup(-1238906158)
                    val context = stateDelegate as Context
                    val contextChanged = composer.changedInstance(context)
                    val permissionLauncher = openFile as ManagedActivityResultLauncher<String, *>
                    // The chained `or` again makes every changed check run in order, so the slots
                    // stay aligned.
                    val remindersInvalid = contextChanged or composer.changedInstance(permissionLauncher)
                    val model = vm as SettingsViewModel
                    val remindersChanged = remindersInvalid or composer.changedInstance(model)
                    var onTaskReminders = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (remindersChanged || onTaskReminders === empty) {
                        // The new setting is saved first, before any permission request, so it is
                        // stored even if the user then declines notifications.
                        onTaskReminders = { enabled: Boolean ->
                            model.update { copy(taskReminders = enabled) }
                            if (Build.VERSION.SDK_INT >= 33) {
                                if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                        composer.updateRememberedValue(onTaskReminders)
                    }
                    composer.endReplaceGroup()
                    UnsignedKt.ToggleRow(
                        "Daily reminder", "Only shown when something is due", taskReminders,
                        onTaskReminders as (Boolean) -> Unit, composer, 54
                    )
                    composer.startReplaceGroup(-1238893393)
                    // The hour picker appears only while daily reminders are on. The group around
                    // it opens either way, so turning reminders on or off keeps the slots aligned.
                    if (s.taskReminders) {
                        val reminderHour = s.reminderHour
                        // Offers 17 whole hours from 5 to 21, labelled "5:00" through "21:00" by
                        // the formatter below.
                        val hours = (5..21).toList()
                        composer.startReplaceGroup(-1238886609)
                        var hourLabel = composer.rememberedValue()
                        if (hourLabel === empty) {
                            // The formatter captures nothing, so it is remembered once with no
                            // keys.
                            hourLabel = { hour: Int -> "$hour:00" }
                            composer.updateRememberedValue(hourLabel)
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(-1238883612)
                        val modelChanged = composer.changedInstance(model)
                        var onHourSelected = composer.rememberedValue()
                        if (modelChanged || onHourSelected === empty) {
                            // Keyed on the model; the chosen hour is saved through a copy of the
                            // settings that changes only reminderHour.
                            onHourSelected = { hour: Int -> model.update { copy(reminderHour = hour) } }
                            composer.updateRememberedValue(onHourSelected)
                        }
                        composer.endReplaceGroup()
                        Okio.DropdownSelector(
                            "Remind me at", reminderHour, hours, hourLabel as (Int) -> String,
                            onHourSelected as (Int) -> Unit,
                            Modifier.fillMaxWidth(1.0f), composer, 199686, 0
                        )
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1238870923)
                    val contextChangedAgain = composer.changedInstance(context)
                    // The weekly recap asks for the same permission through its own launcher,
                    // taken from askBackupPasswordDelegate, separate from the reminder launcher.
                    val recapLauncher = askBackupPasswordDelegate as ManagedActivityResultLauncher<String, *>
                    val recapChanged = contextChangedAgain or composer.changedInstance(recapLauncher) or composer.changedInstance(model)
                    var onWeeklyRecap = composer.rememberedValue()
                    if (recapChanged || onWeeklyRecap === empty) {
                        // Like the reminder toggle, this saves the setting first and asks for
                        // notification permission afterwards when needed.
                        onWeeklyRecap = { enabled: Boolean ->
                            model.update { copy(weeklyRecap = enabled) }
                            if (Build.VERSION.SDK_INT >= 33) {
                                if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) recapLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                        composer.updateRememberedValue(onWeeklyRecap)
                    }
                    composer.endReplaceGroup()
                    // The recap row reads its checked value from the same snapshot as the reminder
                    // row.
                    UnsignedKt.ToggleRow(
                        "Weekly recap on Fridays",
                        "At 4 pm the AI recaps the week's meetings: decisions, open items and what to follow up. Also under the calendar icon on the home screen.",
                        s.weeklyRecap, onWeeklyRecap as (Boolean) -> Unit, composer, 54
                    )
                }
            }
        }
    }
}
