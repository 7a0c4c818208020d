/*
 * Displays whatever snackbars are shown through the SnackbarHostState the caller passes in, such
 * as the one the recording handler gets.
 */
package com.syvilin.app.ui.home

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

@Composable
internal fun HomeScreenSnackbar(snackbar: SnackbarHostState) =
    SnackbarHost(hostState = snackbar)
