/*
 * Chooses a floating action button from the selected tab index and builds its click handler. Tab 0
 * wraps requestRecording through RequestRecordingAction, tab 4 uses askFiltersAction with
 * onEditSchedule, and tab 1 launches openNewNote in the given scope. Each handler is held in
 * remember so recompositions reuse it until a key changes.
 */
package com.syvilin.app.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Floating action button for the current tab: recording on tab 0, schedule
 * editing on tab 4 and a new note on tab 1. Other tabs show no button.
 */
@Composable
internal fun HomeScreenFab(
    tab: MutableIntState,
    recording: MutableState<Boolean>,
    onOpenRecording: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    vm: HomeViewModel,
    permissions: ManagedActivityResultLauncher<String, Boolean>,
    onEditSchedule: (String) -> Unit,
    onOpenNote: (String) -> Unit,
    snackbar: SnackbarHostState,
) {
    // tab.intValue is read during composition, so a tab change recomposes this function and swaps
    // or removes the button.
    if (tab.intValue == 0) {
        // The lambda is built again only when one of the listed keys changes, and it captures
        // those values as they were at that moment.
        val onClick = remember(recording, onOpenRecording, context, scope, vm, permissions) {
            RequestRecordingAction(
                onOpenRecording = onOpenRecording,
                permissions = permissions,
                recording = recording,
                context = context,
                scope = scope,
                vm = vm,
                snackbar = snackbar,
            )
        }
        ExtendedFloatingActionButton(
            text = { homeScreenContent(recording, 0) },
            icon = { homeScreenContent(recording, 3) },
            onClick = onClick,
        )
    } else if (tab.intValue == 4) {
        ExtendedFloatingActionButton(
            text = { homeScreenSingleton(13) },
            icon = { homeScreenSingleton(14) },
            onClick = remember(onEditSchedule) { askFiltersAction(onEditSchedule) },
        )
    } else if (tab.intValue == 1) {
        // The click starts a coroutine in the caller's scope because createNote suspends, and
        // onOpenNote receives the returned path only after creation finishes.
        val onNewNote: () -> Unit = remember(scope, onOpenNote, vm) {
            { scope.launch { openNewNote(vm, onOpenNote) } }
        }
        ExtendedFloatingActionButton(
            text = { homeScreenSingleton(15) },
            icon = { homeScreenSingleton(16) },
            onClick = onNewNote,
        )
    }
}
