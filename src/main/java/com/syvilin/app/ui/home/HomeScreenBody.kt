/*
 * Lays out the home screen body inside the given padding. Tabs 2, 3 and 4 hand the space to their
 * own tab composables. Every other tab shows a search field, then, only on tab 0 with a blank
 * query, the meeting chips, then a LazyColumn whose items come from HomeScreenLazyAction. The
 * caller shares MutableState holders rather than plain values, so the values are read during
 * composition and a change to any of them recomposes this body.
 */
package com.syvilin.app.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.schedule.ScheduleTab
import com.syvilin.core.library.MeetingList.Filter
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Note
import kotlinx.coroutines.CoroutineScope

/**
 * Holding State objects instead of snapshots lets remember keys stay stable across recompositions
 * while the values inside them keep changing.
 */
internal class HomeScreenContent(
    private val tab: State<Int>,
    private val query: MutableState<String>,
    private val vm: HomeViewModel,
    private val keyboard: SoftwareKeyboardController?,
    private val onAskAll: (String) -> Unit,
    private val onOpenRecap: () -> Unit,
    private val onOpenProjects: () -> Unit,
    private val needsSetup: MutableState<Boolean>,
    private val onOpenSetup: () -> Unit,
    private val recording: MutableState<Boolean>,
    private val onOpenRecording: () -> Unit,
    private val searchResults: MutableState<List<SearchResult>?>,
    private val onOpenMeeting: (String) -> Unit,
    private val onOpenMeetingAt: (String, Long) -> Unit,
    private val prep: MutableState<Prepared?>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val permissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val onOpenPerson: (String) -> Unit,
    private val meetings: MutableState<List<Meeting>>,
    private val filter: MutableState<Filter>,
    private val notes: MutableState<List<Note>>,
    private val onOpenNote: (Note) -> Unit,
    private val people: MutableState<List<String>>,
    private val types: MutableState<List<String>>,
    private val hasMeetings: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
    private val onEditSchedule: (Long) -> Unit,
    private val onOpenSettingsPage: (Int) -> Unit,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(inner: PaddingValues) {
        // The inner padding is applied before fillMaxSize so everything sits inside it, and
        // Modifier.weight(1f) on the tab branches makes them take the Column's remaining height.
        Column(Modifier.padding(inner).fillMaxSize()) {
            // Only 2, 3 and 4 have their own branches; 0, 1 and any other value get the search
            // layout.
            when (tab.value) {
                2 -> TasksTab(onOpenMeeting, Modifier.weight(1f))
                3 -> PeopleTab(onOpenPerson, Modifier.weight(1f))
                4 -> ScheduleTab(onEditSchedule, onOpenSettingsPage, Modifier.weight(1f))
                else -> {
                    // The query is read once here so the field text and the clear icon's
                    // visibility agree within one composition.
                    val q = query.value

                    // HomeScreenQueryChange is remembered per vm, so the field keeps the same
                    // callback instance between recompositions instead of getting a new lambda
                    // each time.
                    OutlinedTextField(
                        value = q,
                        onValueChange = remember(vm) { HomeScreenQueryChange(vm, 0) },
                        singleLine = true,
                        placeholder = { Text("Search your meetings") },
                        leadingIcon = { Icon(Icons.Filled.Search, null) },
                        trailingIcon = {
                            if (q.isNotEmpty()) {
                                // The clear button is composed only while q is non-empty, and it
                                // uses HomeScreenQueryChange with 1 rather than the 0 used for
                                // typing.
                                IconButton(onClick = remember(vm) { HomeScreenQueryChange(vm, 1) }) {
                                    Icon(Icons.Filled.Close, contentDescription = "Clear")
                                }
                            }
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(
                            onSearch = remember(keyboard, tab, query, onAskAll) {
                                // The IME Search action goes through HomeScreenLazyActionSetter
                                // with mode 0. It is rebuilt only when the keyboard controller,
                                // the tab or query holders, or onAskAll are replaced.
                                HomeScreenLazyActionSetter(keyboard, onAskAll, tab, query, 0)
                            },
                        ),
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                    // For example, tab 0 with query "  " shows the chips because blank counts as
                    // empty, while tab 1, or tab 0 with "a", hides them. The ask-all chip calls
                    // onAskAll with an empty string, and the last argument reuses the same mode 1
                    // change as the clear button.
                    if (tab.value == 0 && query.value.isBlank()) {
                        MeetingChips(
                            filter.value,
                            people.value,
                            types.value,
                            hasMeetings.value,
                            remember(onAskAll) { { onAskAll("") } },
                            onOpenRecap,
                            onOpenProjects,
                            remember(vm) { HomeScreenQueryChange(vm, 1) },
                        )
                    }
                    // The keys are holders and callbacks, not their values, so the item builder
                    // survives ordinary state changes and re-reads the values inside. A new
                    // builder is made only when a holder or callback object itself is replaced.
                    val listContent = remember(needsSetup, onOpenSetup, recording, onOpenRecording, tab, query, onAskAll, searchResults, onOpenMeetingAt, prep, context, scope, vm, permissionsLauncher, onOpenMeeting, onOpenPerson, meetings, filter, notes, onOpenNote) {
                        HomeScreenLazyAction(
                            needsSetup = needsSetup,
                            onOpenSetup = onOpenSetup,
                            recording = recording,
                            onOpenRecording = onOpenRecording,
                            tab = tab,
                            query = query,
                            onAskAll = onAskAll,
                            searchResults = searchResults,
                            onOpenMeetingAt = onOpenMeetingAt,
                            prep = prep,
                            context = context,
                            scope = scope,
                            vm = vm,
                            permissionsLauncher = permissionsLauncher,
                            onOpenMeeting = onOpenMeeting,
                            onOpenPerson = onOpenPerson,
                            snackbar = snackbar,
                            meetings = meetings,
                            filter = filter,
                            notes = notes,
                            onOpenNote = onOpenNote,
                        )
                    }
                    // Items get 16 dp side padding and 8 dp gaps, and 96 dp of empty space follows
                    // the last item so it can scroll above the bottom edge.
                    LazyColumn(
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 96.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        content = listContent,
                    )
                }
            }
        }
    }
}
