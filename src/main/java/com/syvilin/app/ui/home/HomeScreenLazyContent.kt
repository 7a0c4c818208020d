/*
 * Builds the home screen's lazy list rows from shared Compose state as a function object, so it
 * can be passed wherever a LazyListScope content block is expected. Each invoke reads the current
 * state values, so calling it again on recomposition rebuilds the rows from fresh values. Optional
 * note and recording rows come first. Then one of three bodies follows: search hits when the first
 * tab has a non-blank query, otherwise on the first tab the prep card and date-grouped meetings,
 * and recent meetings on any other tab.
 */
package com.syvilin.app.ui.home

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syvilin.app.recording.RecordingState
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.model.Meeting
import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneId
import java.time.format.TextStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the state objects themselves rather than their values, so each invoke sees whatever they
 * hold at that moment.
 */
class HomeScreenLazyContent(
    private val showNoteRow: MutableState<Boolean>,
    private val onNoteDismiss: () -> Unit,
    private val recordingState: MutableState<RecordingState>,
    private val onStopRecording: () -> Unit,
    private val tabIndex: MutableIntState,
    private val query: MutableState<String>,
    private val onAskAll: (String) -> Unit,
    private val searchResults: MutableState<List<Meeting>>,
    private val onOpenMeeting: (String, String) -> Unit,
    private val prep: MutableState<MeetingPrep.Prep?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val viewModel: HomeViewModel,
    private val launcher: ManagedActivityResultLauncher<Uri?, List<@JvmSuppressWildcards Uri?>>,
    private val onAsk: (String?) -> Unit,
    private val onAskAllMeeting: (String) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val meetings: MutableState<List<Meeting>>,
    private val emptyMeetingsFlag: MutableState<Boolean>,
    private val recentMeetings: MutableState<List<Meeting>>,
    private val onOpenItem: (String) -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(content: LazyListScope) {
        with(content) {
                    if (showNoteRow.value) item { NoteRow(onNoteDismiss) }
        
                    val rec = recordingState.value
                    // isRecording is kept so the prep card below can be hidden; the type check is
                    // repeated inline so rec is smart-cast to RecordingState.Recording for
                    // RecordingRow.
                    val isRecording = rec is RecordingState.Recording
                    if (rec is RecordingState.Recording) item { RecordingRow(rec, onStopRecording) }
        
                    // Search results for the query, on the first tab only.
                    val topSearching = tabIndex.intValue == 0 && query.value.isNotBlank()
                    if (topSearching) {
                        // Kind 0 makes the section render the "Ask all meetings" banner, which
                        // calls onAskAll with the trimmed query.
                        val banner = HomeScreenSectionContent(onAskAll, query, 0)
                        item { banner.Content(this) }
                        // The empty-state row is added under the banner rather than replacing it,
                        // so a search with no hits still offers asking all meetings.
                        if (searchResults.value.isEmpty()) item {
                            EmptyState(
                                icon = Icons.Rounded.SearchOff,
                                title = "No matches",
                                body = "Nothing found. Import a recording first, or try another word."
                            )
                        }
                        // Meeting ids are the item keys, and Compose's lazy list rejects duplicate
                        // keys, so ids in searchResults must be unique.
                        items(searchResults.value, key = { it.id }) { hit -> SearchResultRow(hit, onOpenMeeting) }
                    } else if (tabIndex.intValue == 0) {
                        // Meeting prep card, hidden while recording.
                        prep.value?.takeIf { !isRecording }?.let { p ->
                            item { AskSchedule(p, onAskAll, recordingState, onStopRecording, context, scope, viewModel, launcher, onAsk, onAskAllMeeting, snackbarHostState) }
                        }
                        // With an empty list this is the only body row, since the grouping below
                        // then emits no headings.
                        if (meetings.value.isEmpty()) item { EmptyLibrary(emptyMeetingsFlag, viewModel) }
        
                        // Meetings grouped under date headings.
                        val groups = meetings.value
                        // The clock and zone are read once per invoke, so every meeting is
                        // compared against the same today.
                        val now = System.currentTimeMillis()
                        val zone = ZoneId.systemDefault()
                        val today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
                        // Sorting newest first before groupBy matters because groupBy keeps labels
                        // in order of first appearance, so headings come out newest first and rows
                        // inside each group stay newest first.
                        groups.sortedByDescending { it.createdAt }.groupBy {
                            val d = Instant.ofEpochMilli(it.createdAt).atZone(zone).toLocalDate()
                            val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                            when {
                                // Cases are tried in order, and dates after today also land in
                                // Today. With today a Wednesday, Tuesday is Yesterday, Monday is
                                // Earlier this week, last Friday is Last week, and anything before
                                // last week's Monday gets a month label. On a Monday weekStart
                                // equals today, so Sunday is Yesterday and Saturday back to the
                                // previous Monday is Last week.
                                !d.isBefore(today) -> "Today"
                                d == today.minusDays(1) -> "Yesterday"
                                !d.isBefore(weekStart) -> "Earlier this week"
                                !d.isBefore(weekStart.minusWeeks(1)) -> "Last week"
                                else -> {
                                    val month = d.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
                                    // The year is appended only outside the current year, which
                                    // keeps the same month from different years under separate
                                    // labels and so separate heading keys.
                                    if (d.year == today.year) month else "$month ${d.year}"
                                }
                            }
                        }.forEach { (label, list) ->
                            item(key = "heading-$label") {
                                // groupBy yields each label once, so the "heading-" keys never
                                // repeat among headings.
                                Text(
                                    label.uppercase(),
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.padding(start = 16.dp, top = 10.dp, bottom = 4.dp)
                                )
                            }
                            // First-tab rows pass onAsk, while the recent rows below pass
                            // onOpenItem.
                            items(list, key = { it.id }) { m -> MeetingRow(m, viewModel, onAsk) }
                        }
                    } else {
                        // On these tabs the query does not filter anything; it is only handed to
                        // RecentEmptyState.
                        if (recentMeetings.value.isEmpty()) item { RecentEmptyState(query) }
                        items(recentMeetings.value, key = { it.id }) { m -> MeetingRow(m, viewModel, onOpenItem) }
                    }
        }
    }
}
