/*
 * Draws one of nineteen Jetpack Compose bodies for the home, ask, meeting, people, projects,
 * recap, settings and task screens, picked by the classId fixed at construction. invoke switches
 * on classId and casts the two constructor payloads, importer and onOpenSettings, to whatever that
 * branch needs, such as a launcher, view model, state holder, list, model object or callback.
 * Almost every branch has the same shape: a skip check on the changed flags, click callbacks
 * cached in the composer's slot table, then layout nodes and Material widgets built from the
 * payloads. A payload of the wrong type throws ClassCastException at the cast. The calls on the
 * composer must stay paired and in order, start and end for groups and nodes, or the slot table
 * falls out of step.
 */
package com.syvilin.app.ui.home

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.VerticalAlignElement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.core.app.NavUtils
import androidx.core.util.Preconditions
import androidx.tracing.Trace
import androidx.work.WorkManager
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.ui.ask.AskAllViewModel
import com.syvilin.app.ui.ask.`ComposableSingletons$AskAllScreenKt`
import com.syvilin.app.ui.ask.ScopeChipLabel
import com.syvilin.app.ui.common.ComponentsAction
import com.syvilin.app.ui.meeting.`ComposableSingletons$MeetingTabsKt`
import com.syvilin.app.ui.meeting.SpeakerBadgeClickAction
import com.syvilin.app.ui.meeting.SpeakerDialogSelectAction
import com.syvilin.app.ui.notes.NoteScreenContent
import com.syvilin.app.ui.people.PeopleTabContent
import com.syvilin.app.ui.people.PeopleViewModel
import com.syvilin.app.ui.projects.ProjectsViewModel
import com.syvilin.app.ui.recap.`ComposableSingletons$RecapScreenKt`
import com.syvilin.app.ui.recap.RecapViewModel
import com.syvilin.app.ui.recap.WeekView
import com.syvilin.app.ui.settings.`ComposableSingletons$SettingsScreenKt`
import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.app.ui.settings.SettingsPageText
import com.syvilin.app.ui.settings.SettingsScreenToggleAction
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.app.ui.setup.SetupScreenLaunchAction
import com.syvilin.app.ui.tasks.TasksTabToggleAction
import com.syvilin.core.ai.RedactionSettings
import com.syvilin.core.library.MeetingList
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.Gap
import com.syvilin.core.model.Highlight
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker
import com.syvilin.core.people.People
import com.syvilin.core.projects.Projects
import com.syvilin.core.recap.WeeklyRecaps
import com.syvilin.core.tasks.ActionItems
import com.syvilin.core.transcript.TranscriptFormatter
import kotlin.ExceptionsKt
import kotlin.collections.SetsKt
import okhttp3.internal.http2.Http2Connection
import okio.Okio

/**
 * Shared body of several composable lambdas of the app; [classId] selects which lambda runs.
 */
@Suppress("UNCHECKED_CAST")
class HomeScreenLambda2(val importer: Any, val classId: Int, val onOpenSettings: Any) : kotlin.jvm.functions.Function3<Any, Any, Any, Any> {
  /**
   * Called by Compose with the receiver scope, the active Composer and the packed changed flags.
   * It always returns Unit, and each branch is complete on its own.
   */
  override fun invoke(scope: Any, composerArg: Any, changedArg: Any): Any {
    // classId never changes for an instance, so one instance always renders the same branch. Any
    // value outside 0 to 17 falls into the final else branch.
    when (classId) {
      0 -> {
        scope as RowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        // The body runs unless the flags mark the call as unchanged and the composer is skipping.
        // For example, changedArg 0x10 gives a masked 0x10, so a skipping composer jumps to the
        // group end and keeps the earlier output.
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // The fixed key marks the group around the cached callback, so its slot stays at the same
        // position in every recomposition.
        composer.startReplaceGroup(890297842)
        val launcher = importer as ManagedActivityResultLauncher<*, *>
        val launcherChanged = composer.changedInstance(launcher)
        // rememberedValue returns whatever this slot held last time, or Composer.Empty on the
        // first composition.
        var rememberedImport = composer.rememberedValue()
        // The action is rebuilt only when the launcher instance differs. Otherwise the IconButton
        // gets the same lambda object and its own inputs stay unchanged.
        if (launcherChanged || rememberedImport === Composer.Empty) {
          rememberedImport = SetupScreenLaunchAction(launcher, 1)
          composer.updateRememberedValue(rememberedImport)
        }
        val onImport = rememberedImport as () -> Unit
        composer.endReplaceGroup()
        IconButton(onImport, null, false, null, null, `ComposableSingletons$HomeScreenKt`.lambda_1, composer, 196608, 30)
        // The settings callback goes in directly without caching, so its identity depends on what
        // the caller passes.
        IconButton(onOpenSettings as () -> Unit, null, false, null, null, `ComposableSingletons$HomeScreenKt`.lambda_2, composer, 196608, 30)
        } else {
          // Tells the composer to reuse everything this group emitted before, which keeps the slot
          // table aligned.
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      1 -> {
        scope as FlowRowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // Four fixed prompt strings. The list is rebuilt on each run of the body, but only its
        // contents matter to the chips.
        val list = (listOf("What did we decide in the last two weeks?", "What is still open, and who owns it?", "What has been said about the budget?", "Which topics keep coming up?"))
        for (prompt in list) {
        // Each loop pass opens a group with the same key. Because the groups follow one another in
        // order, every prompt keeps its own remembered callback.
        composer.startReplaceGroup(759920438)
        val model = importer as AskAllViewModel
        val modelChanged = composer.changedInstance(model)
        val state = onOpenSettings as MutableState<*>
        // Non-short-circuit or makes all three changed calls run each time. Each call records its
        // argument in a slot, and skipping one would shift later slots.
        val invalid = modelChanged or composer.changed(state) or composer.changed(prompt)
        var rememberedChip = composer.rememberedValue()
        if (invalid || rememberedChip === Composer.Empty) {
          // The callback captures the prompt, the view model and the state, so it is rebuilt when
          // any of the three changes.
          rememberedChip = ComponentsAction(prompt, model, state, 1)
          composer.updateRememberedValue(rememberedChip)
        }
        val onClick = rememberedChip as () -> Unit
        composer.endReplaceGroup()
        // The chip label lambda is cached under its own key and built from the same prompt.
        AssistChip(onClick, rememberComposableLambda(1958192313, ScopeChipLabel(prompt, 1), composer), null, false, null, null, null, null, null, null, null, composer, 48, 0, 2044)
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      2 -> {
        scope as FlowRowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // One SuggestionChip per source of the message. An empty sources list draws nothing.
        for (source in (importer as AskMessage).sources) {
        composer.startReplaceGroup(2090139626)
        val onOpenSource = onOpenSettings as Function1<*, *>
        // The cache is keyed on both the open-source callback and the source instance, so a new
        // source or a new handler gives a fresh click action.
        val invalid = composer.changed(onOpenSource) or composer.changedInstance(source)
        var rememberedOpenSource = composer.rememberedValue()
        if (invalid || rememberedOpenSource === Composer.Empty) {
          rememberedOpenSource = HomeScreenOpenAction(onOpenSource, 2, source)
          composer.updateRememberedValue(rememberedOpenSource)
        }
        val onClick = rememberedOpenSource as () -> Unit
        composer.endReplaceGroup()
        // The chip label and the leading icon slot come from separate lambdas. The label lambda is
        // remembered by key through rememberComposableLambda.
        SuggestionChip(onClick, rememberComposableLambda(452601242, NoteScreenContent(2, source), composer), null, false, `ComposableSingletons$AskAllScreenKt`.lambda_6, null, null, null, null, null, composer, 24624, 1004)
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      3 -> {
        val rowScope = scope as RowScope
        val composer = composerArg as Composer
        var changedFlags = changedArg as Int
        // When the caller has not said whether the scope changed (bits 0x6 clear),
        // composer.changed decides: 0x4 means changed and 0x2 means the same.
        if ((changedFlags and 0x6) == 0) {
            changedFlags = changedFlags or if (composer.changed(rowScope)) 0x4 else 0x2
        }
        // With the scope bits folded in, the mask is 0x13. For example, changedArg 0x10 with an
        // unchanged scope becomes 0x12, which equals 0x12, so a skipping composer can skip.
        if ((changedFlags and 0x13) != 0x12 || !composer.skipping) {
        val tab = importer as MutableIntState
        // Keeps only the scope bits (0xE) of the incoming flags and adds the same fixed flags for
        // every NavigationBarItem below.
        val itemFlags = changedFlags and 0xE or 0x180c00
        // The items are laid out for tab values 0, 4, 1, 2, 3 in that order, so the position on
        // screen differs from the tab number.
        val selected0 = tab.intValue == 0
        composer.startReplaceGroup(890313255)
        // changed(tab) compares the state holder object, not its intValue, so the action is
        // rebuilt only when a different MutableIntState is passed.
        val changed0 = composer.changed(tab)
        var rememberedTab0 = composer.rememberedValue()
        if (changed0 || rememberedTab0 === Composer.Empty) {
          rememberedTab0 = HomeScreenTabAction(tab, 0)
          composer.updateRememberedValue(rememberedTab0)
        }
        val onSelect0 = rememberedTab0 as () -> Unit
        composer.endReplaceGroup()
        rowScope.NavigationBarItem(selected0, onSelect0, `ComposableSingletons$HomeScreenKt`.lambda_3, null, false, `ComposableSingletons$HomeScreenKt`.lambda_4, false, null, null, composer, itemFlags)
        // The second item is selected when the tab value is 4, and its action is built with the
        // argument 1.
        val selected4 = tab.intValue == 4
        composer.startReplaceGroup(890320711)
        val changed4 = composer.changed(tab)
        var rememberedTab4 = composer.rememberedValue()
        if (changed4 || rememberedTab4 === Composer.Empty) {
          rememberedTab4 = HomeScreenTabAction(tab, 1)
          composer.updateRememberedValue(rememberedTab4)
        }
        val onSelect4 = rememberedTab4 as () -> Unit
        composer.endReplaceGroup()
        rowScope.NavigationBarItem(selected4, onSelect4, `ComposableSingletons$HomeScreenKt`.lambda_5, null, false, `ComposableSingletons$HomeScreenKt`.lambda_6, false, null, null, composer, itemFlags)
        // The third item is selected for tab value 1 and uses action argument 2.
        val selected1 = tab.intValue == 1
        composer.startReplaceGroup(890328132)
        val changed1 = composer.changed(tab)
        var rememberedTab1 = composer.rememberedValue()
        if (changed1 || rememberedTab1 === Composer.Empty) {
          rememberedTab1 = HomeScreenTabAction(tab, 2)
          composer.updateRememberedValue(rememberedTab1)
        }
        val onSelect1 = rememberedTab1 as () -> Unit
        composer.endReplaceGroup()
        rowScope.NavigationBarItem(selected1, onSelect1, `ComposableSingletons$HomeScreenKt`.lambda_7, null, false, `ComposableSingletons$HomeScreenKt`.lambda_8, false, null, null, composer, itemFlags)
        // The fourth item is selected for tab value 2 and uses action argument 3.
        val selected2 = tab.intValue == 2
        composer.startReplaceGroup(890335364)
        val changed2 = composer.changed(tab)
        var rememberedTab2 = composer.rememberedValue()
        if (changed2 || rememberedTab2 === Composer.Empty) {
          rememberedTab2 = HomeScreenTabAction(tab, 3)
          composer.updateRememberedValue(rememberedTab2)
        }
        val onSelect2 = rememberedTab2 as () -> Unit
        composer.endReplaceGroup()
        // Only this item builds its icon at composition time, from the MutableState held in
        // onOpenSettings, so the icon can follow that state.
        rowScope.NavigationBarItem(selected2, onSelect2, rememberComposableLambda(-1581174411, HomeScreenTabIcon(onOpenSettings as MutableState<*>, 2), composer), null, false, `ComposableSingletons$HomeScreenKt`.lambda_10, false, null, null, composer, itemFlags)
        // The last item is selected for tab value 3 and uses action argument 4.
        val selected3 = tab.intValue == 3
        composer.startReplaceGroup(890346981)
        val changed3 = composer.changed(tab)
        var rememberedTab3 = composer.rememberedValue()
        if (changed3 || rememberedTab3 === Composer.Empty) {
          rememberedTab3 = HomeScreenTabAction(tab, 4)
          composer.updateRememberedValue(rememberedTab3)
        }
        val onSelect3 = rememberedTab3 as () -> Unit
        composer.endReplaceGroup()
        rowScope.NavigationBarItem(selected3, onSelect3, `ComposableSingletons$HomeScreenKt`.lambda_11, null, false, `ComposableSingletons$HomeScreenKt`.lambda_12, false, null, null, composer, itemFlags)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      4 -> {
        scope as LazyItemScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        val recording = importer as RecordingState.Recording
        // The paused flag on the recording picks which of the two title strings appears.
        val string = if (recording.paused) "Recording paused" else "Recording in progress"
        // The subtitle is the formatted elapsed time followed by a fixed hint. The click handler
        // is the payload in onOpenSettings.
        BannerCard(`ComposableSingletons$HomeScreenKt`.lambda_20, string, TranscriptFormatter.timestamp(recording.elapsedMs) + " · tap to view the live transcript", onOpenSettings as () -> Unit, composer, 6)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      5 -> {
        scope as LazyItemScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // The filter is read from a state holder, so a change to its value recomposes this item.
        val filter = (importer as MutableState<*>).value as MeetingList.Filter
        // No attention flag, no person and no type means no filter is active. The first-run
        // message shows then, and otherwise the "No meetings match" message.
        if (!filter.needsAttention && filter.person == null && filter.type == null) {
        composer.startReplaceGroup(775121982)
        // This branch and the filtered one each have their own replace group key, so switching
        // between them replaces the content instead of reusing mismatched slots.
        Okio.EmptyState(WorkManager.getGroups(), "No meetings yet", "Record a meeting to get a live transcript, summary, action items and answers to your questions. You can also import a recording or a Zoom, Teams or Meet transcript.", null, null, composer, 432, 24)
        composer.endReplaceGroup()
        } else {
        composer.startReplaceGroup(774808355)
        // Filled.FilterList icon, built once and cached
        var filterList = NavUtils._filterList
        // The vector is built only while the cached field is null and is then stored there, so
        // later compositions reuse the same ImageVector.
        if (filterList == null) {
          val builder = ImageVector.Builder("Filled.FilterList", false)
          val fill = SolidColor(Color.Black)
          val path = PathBuilder()
          // Draws a bar 4 wide from x 10 to 14, between y 16 and 18.
          path.moveTo(10.0f, 18.0f)
          path.horizontalLineToRelative(4.0f)
          path.verticalLineToRelative(-2.0f)
          path.horizontalLineToRelative(-4.0f)
          path.verticalLineToRelative(2.0f)
          path.close()
          // Draws the top bar from x 3 to 21, between y 6 and 8.
          path.moveTo(3.0f, 6.0f)
          path.verticalLineToRelative(2.0f)
          path.horizontalLineToRelative(18.0f)
          path.lineTo(21.0f, 6.0f)
          path.lineTo(3.0f, 6.0f)
          path.close()
          // Draws the middle bar from x 6 to 18, between y 11 and 13, giving three bars 4, 12 and
          // 18 units wide.
          path.moveTo(6.0f, 13.0f)
          path.horizontalLineToRelative(12.0f)
          path.verticalLineToRelative(-2.0f)
          path.lineTo(6.0f, 11.0f)
          path.verticalLineToRelative(2.0f)
          path.close()
          // All three closed subpaths share one path and a black fill.
          builder.addPath(path.nodes, fill = fill)
          filterList = builder.build()
          NavUtils._filterList = filterList
        }
        // The action content lambda takes the HomeViewModel from onOpenSettings. It is passed only
        // in the filtered case.
        val composableLambda = rememberComposableLambda(-1766976296, NoteScreenContent(3, onOpenSettings as HomeViewModel), composer)
        Okio.EmptyState(filterList, "No meetings match", "Try other filters.", null, composableLambda, composer, 25008, 8)
        composer.endReplaceGroup()
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      6 -> {
        scope as FlowRowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // One speaker badge per list entry. An empty list draws nothing.
        for (speaker in importer as List<Speaker>) {
        composer.startReplaceGroup(-1954440790)
        val onSpeaker = onOpenSettings as Function1<*, *>
        // The click action is keyed on both the handler and the speaker instance, so each badge
        // keeps its own cached action.
        val invalid = composer.changed(onSpeaker) or composer.changedInstance(speaker)
        var rememberedClick = composer.rememberedValue()
        if (invalid || rememberedClick === Composer.Empty) {
          // This branch builds SpeakerBadgeClickAction with 1, case 8 with 2 and case 9 with 3.
          // The variant number is the only difference between the three.
          rememberedClick = SpeakerBadgeClickAction(onSpeaker, speaker, 1)
          composer.updateRememberedValue(rememberedClick)
        }
        val onClick = rememberedClick as () -> Unit
        composer.endReplaceGroup()
        Okio.SpeakerBadge(speaker, null, onClick, composer, 0, 2)
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      7 -> {
        scope as ColumnScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // Outer column with 16 dp padding and 4 dp between its children.
        val padding16 = Modifier.padding(16.dp)
        val columnMeasurePolicy = columnMeasurePolicy(Arrangement.spacedBy(4.dp), Alignment.Start, composer, 6)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        // The modifier is resolved against the current composer before the node is created or
        // reused.
        val materializeModifier = composer.materializeModifier(padding16)
        // startReusableNode opens a layout node. When inserting, a new ComposeUiNode is created;
        // otherwise the existing node at this position is reused.
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        // The measure policy and composition locals are pushed each time. The updater only applies
        // a setter when its value differs.
        updater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        // The compound key hash is stored in a slot and sent to the node only on first insert or
        // when it differs from the stored value.
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
        composer.updateRememberedValue(currentCompositeKeyHash)
        composer.apply(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        // The modifier is set last, after the measure policy, locals and key hash.
        updater.set(materializeModifier, ComposeUiNode.SetModifier)
        // Inner row that centres the icon, spacer and title vertically.
        val rowMeasurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
        val currentCompositeKeyHash_1 = composer.compoundKeyHash
        val currentCompositionLocalMap_1 = composer.currentCompositionLocalMap
        val materializeModifier_1 = composer.materializeModifier(Modifier)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater_1 = Updater<ComposeUiNode>(composer)
        updater_1.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater_1.set(currentCompositionLocalMap_1, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash_1) {
        composer.updateRememberedValue(currentCompositeKeyHash_1)
        composer.apply(currentCompositeKeyHash_1, ComposeUiNode.SetCompositeKeyHash)
        }
        updater_1.set(materializeModifier_1, ComposeUiNode.SetModifier)
        // Filled.Flag icon, built once and cached
        var flag = Preconditions._flag
        if (flag == null) {
          val builder = ImageVector.Builder("Filled.Flag", false)
          val fill = SolidColor(Color.Black)
          val path = PathBuilder()
          // The flag outline starts at x 14.4. The pole is 2 wide from x 5 to 7 and runs down 17
          // units to y 21.
          path.moveTo(14.4f, 6.0f)
          path.lineTo(14.0f, 4.0f)
          path.horizontalLineTo(5.0f)
          path.verticalLineToRelative(17.0f)
          path.horizontalLineToRelative(2.0f)
          path.verticalLineToRelative(-7.0f)
          path.horizontalLineToRelative(5.6f)
          path.lineToRelative(0.4f, 2.0f)
          path.horizontalLineToRelative(7.0f)
          path.verticalLineTo(6.0f)
          path.close()
          builder.addPath(path.nodes, fill = fill)
          flag = builder.build()
          Preconditions._flag = flag
        }
        // The icon is 18 dp and tinted with the tertiary colour from the current colour scheme.
        Icon(flag, null, Modifier.size(18.dp), composer.consume(LocalColorScheme).tertiary, composer, 432, 0)
        Spacer(composer, Modifier.width(8.dp))
        val gap = importer as Gap
        Text(gap.title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer.consume(LocalTypography).titleSmall, composer, 0, 0, 65534)
        // Closes the row. The detail, suggestion and button below are children of the outer
        // column.
        composer.endNode()
        composer.startReplaceGroup(334757715)
        // The detail text appears only when it has a non-space character. Its group is always
        // opened, so the slots line up either way.
        if (!gap.detail.isBlank()) {
        Text(gap.detail, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer.consume(LocalTypography).bodyMedium, composer, 0, 0, 65534)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(334761527)
        val suggestion = gap.suggestion
        // A blank suggestion is left out. Otherwise it shows prefixed with "Suggestion: " in the
        // muted onSurfaceVariant colour.
        if (!suggestion.isBlank()) {
        val bodySmall = composer.consume(LocalTypography).bodySmall
        Text("Suggestion: " + suggestion, null, composer.consume(LocalColorScheme).onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 65530)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(334769944)
        val onGap = onOpenSettings as Function1<*, *>
        // The button action is keyed on the handler and the gap instance.
        val invalid = composer.changed(onGap) or composer.changedInstance(gap)
        var rememberedTextButton = composer.rememberedValue()
        if (invalid || rememberedTextButton === Composer.Empty) {
          // Http2Connection.ReaderRunnable is built here with the handler, 3 and the gap, and is
          // then used as a no-argument click callback.
          rememberedTextButton = Http2Connection.ReaderRunnable(onGap, 3, gap)
          composer.updateRememberedValue(rememberedTextButton)
        }
        val onClick = rememberedTextButton as () -> Unit
        composer.endReplaceGroup()
        TextButton(onClick, null, false, null, null, null, null, null, null, `ComposableSingletons$MeetingTabsKt`.lambda_58, composer, 805306368, 510)
        // Closes the outer column opened above, which balances the two startReusableNode calls.
        composer.endNode()
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      8 -> {
        scope as FlowRowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // The payload must be an ArrayList. Any other List type throws ClassCastException here,
        // unlike case 6, which accepts any List.
        for (speaker in (importer as ArrayList<Speaker>)) {
        composer.startReplaceGroup(1800362654)
        val onSpeaker = onOpenSettings as Function1<*, *>
        val invalid = composer.changed(onSpeaker) or composer.changedInstance(speaker)
        var rememberedClick = composer.rememberedValue()
        if (invalid || rememberedClick === Composer.Empty) {
          rememberedClick = SpeakerBadgeClickAction(onSpeaker, speaker, 2)
          composer.updateRememberedValue(rememberedClick)
        }
        val onClick = rememberedClick as () -> Unit
        composer.endReplaceGroup()
        Okio.SpeakerBadge(speaker, null, onClick, composer, 0, 2)
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      9 -> {
        val flowScope = scope as FlowRowScope
        val composer = composerArg as Composer
        var changedFlags = changedArg as Int
        if ((changedFlags and 0x6) == 0) {
            changedFlags = changedFlags or if (composer.changed(flowScope)) 0x4 else 0x2
        }
        if ((changedFlags and 0x13) != 0x12 || !composer.skipping) {
        val detail = importer as Meeting
        // For each speaker, the count scans every segment. For example, 4 speakers and 500
        // segments make 2000 comparisons per run of the body.
        for (speaker in detail.speakers) {
        // number of transcript segments spoken by this speaker
        val segmentCount = detail.segments.count { it.speakerId == speaker.id }
        // Each badge sits in its own top-start box with no minimum size taken from the parent.
        val boxMeasurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        val materializeModifier = composer.materializeModifier(Modifier)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(boxMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
        composer.updateRememberedValue(currentCompositeKeyHash)
        composer.apply(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        updater.set(materializeModifier, ComposeUiNode.SetModifier)
        composer.startReplaceGroup(1106872359)
        val onSpeaker = onOpenSettings as Function1<*, *>
        // The cache is keyed on the handler and on this speaker, so the action is rebuilt when
        // either changes.
        val invalid = composer.changed(onSpeaker) or composer.changedInstance(speaker)
        var rememberedBadgeClick = composer.rememberedValue()
        if (invalid || rememberedBadgeClick === Composer.Empty) {
          rememberedBadgeClick = SpeakerBadgeClickAction(onSpeaker, speaker, 3)
          composer.updateRememberedValue(rememberedBadgeClick)
        }
        val onClick = rememberedBadgeClick as () -> Unit
        composer.endReplaceGroup()
        Okio.SpeakerBadge(speaker, null, onClick, composer, 0, 2)
        // The box closes before the count text, so the number is a sibling of the box in the flow
        // row and not drawn over the badge.
        composer.endNode()
        val labelSmall = composer.consume(LocalTypography).labelSmall
        val onSurfaceVariant = composer.consume(LocalColorScheme).onSurfaceVariant
        // The count is drawn as plain digits, for example "3" for three segments, in small label
        // type.
        Text(segmentCount.toString(), VerticalAlignElement(), onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelSmall, composer, 0, 0, 65528)
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      10 -> {
        scope as LazyItemScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        val person = importer as People.Person
        val meetingList = person.meetings
        // Pluralises by exact count. One meeting gives "1 meeting"; zero or two give "0 meetings"
        // or "2 meetings".
        val meetings = meetingList.size.toString() + " meeting" + (if (meetingList.size == 1) "" else "s")
        val totalSpeakingMs = meetingList.sumOf { it.speakingMs }
        // A zero or negative total becomes null, so the speaking part is left out of the summary.
        val boxedSpoke: Long? = if (totalSpeakingMs <= 0L) null else totalSpeakingMs
        // Under 60000 ms reads "<1 min". Otherwise whole minutes by integer division: 150000 ms
        // gives "spoke for 2 min".
        val spoke = boxedSpoke?.let {
        "spoke for " + (if (it < 60_000L) "<1 min" else (it / 60_000L).toString() + " min")
        }
        val voice = if (person.voiceProfileId != null) "voice saved, recognised automatically" else "voice not saved yet"
        // Nulls are dropped before joining. For example: "2 meetings · spoke for 2 min · voice not
        // saved yet", or "0 meetings · voice not saved yet" when no time was spoken.
        val summary = arrayOf(meetings, spoke, voice).filterNotNull().joinToString(" · ")
        val bodyMedium = composer.consume(LocalTypography).bodyMedium
        Text(summary, null, composer.consume(LocalColorScheme).onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyMedium, composer, 0, 0, 65530)
        Spacer(composer, Modifier.size(8.dp))
        composer.startReplaceGroup(-1101021257)
        val onPrep = onOpenSettings as Function1<*, *>
        val invalid = composer.changed(onPrep) or composer.changedInstance(person)
        var rememberedFilledTonalButton = composer.rememberedValue()
        if (invalid || rememberedFilledTonalButton === Composer.Empty) {
          // The button action is keyed on both the handler and the person, so it is rebuilt when
          // either changes.
          rememberedFilledTonalButton = PrepCardAction(onPrep, person, 1)
          composer.updateRememberedValue(rememberedFilledTonalButton)
        }
        val onClick = rememberedFilledTonalButton as () -> Unit
        composer.endReplaceGroup()
        // The button label comes from a lambda built from the person and remembered by key.
        FilledTonalButton(onClick, null, false, null, null, null, null, null, null, rememberComposableLambda(510397499, PeopleTabContent(person, 1), composer), composer, 805306368, 510)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      11 -> {
        scope as ColumnScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // Row that holds the checkbox and the text column side by side.
        val rowMeasurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        val materializeModifier = composer.materializeModifier(Modifier)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
        composer.updateRememberedValue(currentCompositeKeyHash)
        composer.apply(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        updater.set(materializeModifier, ComposeUiNode.SetModifier)
        composer.startReplaceGroup(-916120568)
        val model = importer as PeopleViewModel
        val modelChanged = composer.changedInstance(model)
        val tracked = onOpenSettings as ActionItems.Tracked
        // The toggle is rebuilt when the view model or the tracked item instance changes.
        val invalid = modelChanged or composer.changedInstance(tracked)
        var rememberedCheck = composer.rememberedValue()
        if (invalid || rememberedCheck === Composer.Empty) {
          rememberedCheck = TasksTabToggleAction(model, 2, tracked)
          composer.updateRememberedValue(rememberedCheck)
        }
        val onCheckedChange = rememberedCheck as (Boolean) -> Unit
        composer.endReplaceGroup()
        // The checked value is always false here, so the box is drawn unchecked and the change
        // callback receives the new value.
        Checkbox(false, onCheckedChange, null, false, null, null, composer, 6)
        // weight(1, true) makes the text column fill the row width the checkbox leaves, with fixed
        // padding on the top, end and bottom.
        val textModifier = with(RowScopeInstance) { Modifier.weight(1.0f, true) }.padding(top = 8.dp, end = 12.dp, bottom = 8.dp)
        val columnMeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        val currentCompositeKeyHash_1 = composer.compoundKeyHash
        val currentCompositionLocalMap_1 = composer.currentCompositionLocalMap
        val materializeModifier_1 = composer.materializeModifier(textModifier)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater_1 = Updater<ComposeUiNode>(composer)
        updater_1.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater_1.set(currentCompositionLocalMap_1, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash_1) {
        composer.updateRememberedValue(currentCompositeKeyHash_1)
        composer.apply(currentCompositeKeyHash_1, ComposeUiNode.SetCompositeKeyHash)
        }
        updater_1.set(materializeModifier_1, ComposeUiNode.SetModifier)
        val task = tracked.item.task
        Text(task, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer.consume(LocalTypography).bodyLarge, composer, 0, 0, 65534)
        val dueDate = tracked.item.dueDate
        // A missing due date is dropped, so the line may read just "from Weekly sync" or "due
        // Friday · from Weekly sync".
        val details = arrayOf(if (dueDate != null) "due " + dueDate else null, "from " + tracked.meetingTitle).filterNotNull().joinToString(" · ")
        val bodySmall = composer.consume(LocalTypography).bodySmall
        Text(details, null, composer.consume(LocalColorScheme).onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 65530)
        // The first endNode closes the text column and the second closes the row, in the reverse
        // order they were opened.
        composer.endNode()
        composer.endNode()
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      12 -> {
        scope as ColumnScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // A single column with 12 dp padding holds the quote and its details line.
        val padding12 = Modifier.padding(12.dp)
        val columnMeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        val materializeModifier = composer.materializeModifier(padding12)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
        composer.updateRememberedValue(currentCompositeKeyHash)
        composer.apply(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        updater.set(materializeModifier, ComposeUiNode.SetModifier)
        val highlight = importer as Highlight
        // The highlight text is wrapped in typographic double quotes.
        val quote = "“" + highlight.text + "”"
        Text(quote, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer.consume(LocalTypography).bodyMedium, composer, 0, 0, 65534)
        val appearance = onOpenSettings as People.Appearance
        val title = appearance.title
        val date = Okio.`_access$date`(appearance.date)
        // A null title or date is dropped before joining with " · ". The timestamp is included
        // whenever it is non-null.
        val details = arrayOf(title, highlight.timestamp, date).filterNotNull().joinToString(" · ")
        val bodySmall = composer.consume(LocalTypography).bodySmall
        Text(details, null, composer.consume(LocalColorScheme).onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 65530)
        composer.endNode()
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      13 -> {
        scope as FlowRowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // At most the first 12 people get a chip. A shorter list shows all of them.
        for (str in (importer as Projects.Overview).people.take(12)) {
        composer.startReplaceGroup(-1437906265)
        val onPerson = onOpenSettings as Function1<*, *>
        // The person is a string here, so changed compares it by equality and not by instance.
        val invalid = composer.changed(onPerson) or composer.changed(str)
        var rememberedChip = composer.rememberedValue()
        if (invalid || rememberedChip === Composer.Empty) {
          // The action takes the argument 1, the person string and the handler, in that order.
          rememberedChip = SpeakerDialogSelectAction(1, str, onPerson)
          composer.updateRememberedValue(rememberedChip)
        }
        val onClick = rememberedChip as () -> Unit
        composer.endReplaceGroup()
        AssistChip(onClick, rememberComposableLambda(-208414563, ScopeChipLabel(str, 11), composer), null, false, null, null, null, null, null, null, null, composer, 48, 0, 2044)
        }
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      14 -> {
        scope as ColumnScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        val rowMeasurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        val materializeModifier = composer.materializeModifier(Modifier)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
        composer.updateRememberedValue(currentCompositeKeyHash)
        composer.apply(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        updater.set(materializeModifier, ComposeUiNode.SetModifier)
        val action = importer as Projects.OpenAction
        // done drives both the checkbox state and the strikethrough on the task text.
        val done = action.item.done
        composer.startReplaceGroup(-1355134169)
        val model = onOpenSettings as ProjectsViewModel
        // The toggle is rebuilt when the view model or the open action instance changes.
        val invalid = composer.changedInstance(model) or composer.changedInstance(action)
        var rememberedCheck = composer.rememberedValue()
        if (invalid || rememberedCheck === Composer.Empty) {
          rememberedCheck = TasksTabToggleAction(model, 3, action)
          composer.updateRememberedValue(rememberedCheck)
        }
        val onCheckedChange = rememberedCheck as (Boolean) -> Unit
        composer.endReplaceGroup()
        Checkbox(done, onCheckedChange, null, false, null, null, composer, 0)
        val textModifier = with(RowScopeInstance) { Modifier.weight(1.0f, true) }.padding(top = 8.dp, end = 12.dp, bottom = 8.dp)
        val columnMeasurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        val currentCompositeKeyHash_1 = composer.compoundKeyHash
        val currentCompositionLocalMap_1 = composer.currentCompositionLocalMap
        val materializeModifier_1 = composer.materializeModifier(textModifier)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater_1 = Updater<ComposeUiNode>(composer)
        updater_1.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater_1.set(currentCompositionLocalMap_1, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash_1) {
        composer.updateRememberedValue(currentCompositeKeyHash_1)
        composer.apply(currentCompositeKeyHash_1, ComposeUiNode.SetCompositeKeyHash)
        }
        updater_1.set(materializeModifier_1, ComposeUiNode.SetModifier)
        val item = action.item
        val bodyLarge = composer.consume(LocalTypography).bodyLarge
        // A finished task is struck through; an open one has no decoration.
        Text(item.task, null, 0L, 0L, null, null, null, 0L, if (item.done) TextDecoration.LineThrough else null, null, 0L, 0, false, 0, 0, null, bodyLarge, composer, 0, 0, 65278)
        val dueDate = item.dueDate
        val due = if (dueDate != null) "due " + dueDate else null
        val meeting = action.meeting
        // The meeting's creation time is formatted here and appended after the meeting title.
        val meetingDate = ExceptionsKt.date(meeting.createdAt)
        val from = "from " + meeting.title + ", " + meetingDate
        // The owner and the due part are dropped when null. For example: "Sam · due Monday · from
        // Planning, <date>", or just "from Planning, <date>".
        val details = arrayOf(item.owner, due, from).filterNotNull().joinToString(" · ")
        val bodySmall = composer.consume(LocalTypography).bodySmall
        Text(details, null, composer.consume(LocalColorScheme).onSurfaceVariant, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, composer, 0, 0, 65530)
        // Closes the text column, then the row.
        composer.endNode()
        composer.endNode()
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      15 -> {
        scope as LazyItemScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // The header row takes the full width, with the title centred between the two arrow
        // buttons.
        val fillMaxWidth = Modifier.fillMaxWidth(1.0f)
        val rowMeasurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
        val currentCompositeKeyHash = composer.compoundKeyHash
        val currentCompositionLocalMap = composer.currentCompositionLocalMap
        val materializeModifier = composer.materializeModifier(fillMaxWidth)
        composer.startReusableNode()
        if (composer.inserting) {
        composer.createNode(ComposeUiNode.Constructor)
        } else {
          composer.useNode()
        }
        val updater = Updater<ComposeUiNode>(composer)
        updater.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
        updater.set(currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
        if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
        composer.updateRememberedValue(currentCompositeKeyHash)
        composer.apply(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        updater.set(materializeModifier, ComposeUiNode.SetModifier)
        composer.startReplaceGroup(-1120821892)
        val model = importer as RecapViewModel
        val modelChanged = composer.changedInstance(model)
        var rememberedPrevious = composer.rememberedValue()
        if (modelChanged || rememberedPrevious === Composer.Empty) {
          // The bound reference model::previous is cached and replaced only when a different view
          // model is passed, so the IconButton keeps a stable callback.
          val previous = model::previous
          composer.updateRememberedValue(previous)
          rememberedPrevious = previous
        }
        val onPrevious = rememberedPrevious as () -> Unit
        composer.endReplaceGroup()
        IconButton(onPrevious, null, false, null, null, `ComposableSingletons$RecapScreenKt`.lambda_4, composer, 196608, 30)
        val state = onOpenSettings as MutableState<*>
        // The shown week comes from a state holder, so moving between weeks recomposes this
        // header.
        val week = (state.value as WeekView).week
        val thisWeek = model.thisWeek
        // The current week gets a fixed label. Any other week shows "Week of " plus the label from
        // WeeklyRecaps.
        val string = if (week == thisWeek) {
          "This week"
        } else {
          "Week of " + WeeklyRecaps.label((state.value as WeekView).week)
        }
        val titleMedium = composer.consume(LocalTypography).titleMedium
        // The title takes the remaining row width via weight and is centred within it.
        Text(string, with(RowScopeInstance) { Modifier.weight(1.0f, true) }, 0L, 0L, null, null, null, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null, titleMedium, composer, 0, 0, 65020)
        composer.startReplaceGroup(-1120806216)
        val modelChanged_1 = composer.changedInstance(model)
        var rememberedNext = composer.rememberedValue()
        if (modelChanged_1 || rememberedNext === Composer.Empty) {
          val next = model::next
          composer.updateRememberedValue(next)
          rememberedNext = next
        }
        composer.endReplaceGroup()
        val onNext = rememberedNext as () -> Unit
        val shownWeek = (state.value as WeekView).week
        // The next button is enabled only while the shown week differs from this week, so
        // navigation cannot move past the current week.
        IconButton(onNext, null, shownWeek != thisWeek, null, null, `ComposableSingletons$RecapScreenKt`.lambda_5, composer, 196608, 26)
        // Closes the row before the counts line, which then sits below it in the item.
        composer.endNode()
        // Each open item entry is a pair whose second part is a collection. Summing their sizes
        // gives the total, for example pairs of sizes 2 and 3 give 5.
        val openCount = (state.value as WeekView).openItems.sumOf { it.second.size }
        // Both counts go through the same count helper with a singular noun, joined by " · ".
        val n = Trace.`_access$count`("meeting", (state.value as WeekView).meetings.size) + " · " + Trace.`_access$count`("open action item", openCount)
        val bodySmall = composer.consume(LocalTypography).bodySmall
        val onSurfaceVariant = composer.consume(LocalColorScheme).onSurfaceVariant
        Text(n, Modifier.fillMaxWidth(1.0f), onSurfaceVariant, 0L, null, null, null, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null, bodySmall, composer, 48, 0, 65016)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      16 -> {
        scope as FlowRowScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        // The three redaction switches read their current values from this settings object.
        val settings = importer as RedactionSettings
        val emails = settings.emails
        composer.startReplaceGroup(-1726944892)
        val model = onOpenSettings as SettingsViewModel
        val modelChanged = composer.changedInstance(model)
        var rememberedRedactionChips = composer.rememberedValue()
        if (modelChanged || rememberedRedactionChips === Composer.Empty) {
          // Each row gets its own action variant (10, 11 or 12) on the same view model. All three
          // are keyed only on the view model instance.
          rememberedRedactionChips = SettingsScreenToggleAction(model, 10)
          composer.updateRememberedValue(rememberedRedactionChips)
        }
        val onEmails = rememberedRedactionChips as (Boolean) -> Unit
        composer.endReplaceGroup()
        // The checked value comes from the settings, and the action reports the new state for
        // email addresses.
        SetsKt.CheckRow("Email addresses", emails, onEmails, composer, 6)
        composer.startReplaceGroup(-1726942172)
        val modelChanged_1 = composer.changedInstance(model)
        var rememberedRedactionChips_1 = composer.rememberedValue()
        if (modelChanged_1 || rememberedRedactionChips_1 === Composer.Empty) {
          rememberedRedactionChips_1 = SettingsScreenToggleAction(model, 11)
          composer.updateRememberedValue(rememberedRedactionChips_1)
        }
        val onPhones = rememberedRedactionChips_1 as (Boolean) -> Unit
        composer.endReplaceGroup()
        // Same pattern for phone numbers, with action variant 11.
        SetsKt.CheckRow("Phone numbers", settings.phones, onPhones, composer, 6)
        composer.startReplaceGroup(-1726939517)
        val modelChanged_2 = composer.changedInstance(model)
        var rememberedRedactionChips_2 = composer.rememberedValue()
        if (modelChanged_2 || rememberedRedactionChips_2 === Composer.Empty) {
          rememberedRedactionChips_2 = SettingsScreenToggleAction(model, 12)
          composer.updateRememberedValue(rememberedRedactionChips_2)
        }
        val onCards = rememberedRedactionChips_2 as (Boolean) -> Unit
        composer.endReplaceGroup()
        // Same pattern for card numbers, with action variant 12.
        SetsKt.CheckRow("Card numbers", settings.cards, onCards, composer, 6)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      17 -> {
        scope as ColumnScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        val page = importer as SettingsPage
        // The headline and supporting slots are built from the page, with variants 0 and 1. The
        // overline slot is built from the string in onOpenSettings, and the leading slot comes
        // from a shared lambda.
        ListItem(rememberComposableLambda(-1419027177, SettingsPageText(page, 0), composer), null, null, rememberComposableLambda(143300890, ScopeChipLabel(onOpenSettings as String, 16), composer), rememberComposableLambda(-767578853, SettingsPageText(page, 1), composer), `ComposableSingletons$SettingsScreenKt`.lambda_4, null, 0.0f, 0.0f, composer, 224262, 454)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
      else -> {
        // Reached for every classId outside 0 to 17. It draws a bucket header in a lazy list item.
        scope as LazyItemScope
        val composer = composerArg as Composer
        val changedFlags = changedArg as Int
        if ((changedFlags and 0x11) != 0x10 || !composer.skipping) {
        val bucket = importer as ActionItems.Bucket
        // The header shows the bucket title and the size of the list payload, for example "Overdue
        // · 3". An empty list shows 0.
        val header = bucket.title + " · " + (onOpenSettings as List<*>).size
        val titleSmall = composer.consume(LocalTypography).titleSmall
        // The overdue bucket uses the error colour, and every other bucket uses primary.
        val color = if (bucket == ActionItems.Bucket.OVERDUE) {
          // Each branch opens its own replace group, so switching buckets replaces this part of
          // the slot table instead of reading a mismatched slot.
          composer.startReplaceGroup(1195763535)
          composer.consume(LocalColorScheme).error
        } else {
          composer.startReplaceGroup(1195764721)
          composer.consume(LocalColorScheme).primary
        }
        // One endReplaceGroup closes whichever group the chosen branch opened.
        composer.endReplaceGroup()
        Text(header, Modifier.padding(top = 12.dp, bottom = 2.dp), color, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleSmall, composer, 48, 0, 65528)
        } else {
          composer.skipToGroupEnd()
        }
        return kotlin.Unit
      }
    }
  }
}
