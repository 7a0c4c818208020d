/*
 * Collects HomeViewModel.pendingDeletions while run stays active, and launches an undo snackbar in
 * the given scope for each newly seen non-recording deletion.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.SnackbarHostState
import com.syvilin.app.data.Deletions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.LinkedHashSet

class PendingDeletionsLauncher(
    private val vm: HomeViewModel,
    private val snackbar: SnackbarHostState,
) {
    suspend fun run(scope: CoroutineScope) {
        // The set lives only for this call, so a new run announces existing deletions again.
        val announced = LinkedHashSet<String>()
        vm.pendingDeletions.collect { pending ->
            // Announce only the newest deletion that is not a recording and
            // has not been announced yet.
            val fresh =
                pending.asReversed()
                    .firstOrNull { it.kind != Deletions.Kind.RECORDING && it.key !in announced }
                    ?: return@collect
            announced += fresh.key
            scope.launch { UndoDeletionSnackbar(snackbar, fresh, vm).run() }
        }
    }
}
