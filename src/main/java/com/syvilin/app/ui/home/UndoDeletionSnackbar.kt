/*
 * Shows a short undo snackbar for one pending deletion and, if Undo is tapped, reverts it through
 * the view model's container.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.syvilin.app.data.Deletions

class UndoDeletionSnackbar(
    private val snackbar: SnackbarHostState,
    private val fresh: Deletions.Pending,
    private val vm: HomeViewModel,
) {
    suspend fun run() {
        // Dismissing the current snackbar first lets this one show at once instead of queuing
        // behind it.
        snackbar.currentSnackbarData?.dismiss()
            val label = fresh.label.take(40)
            val choice = snackbar.showSnackbar(
                message = "Deleted “$label”",
                actionLabel = "Undo",
                duration = SnackbarDuration.Short,
            )
            if (choice == SnackbarResult.ActionPerformed) {
                vm.container.deletions.undo(fresh)
            }
    }
}
