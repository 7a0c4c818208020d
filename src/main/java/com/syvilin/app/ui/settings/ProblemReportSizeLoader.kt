package com.syvilin.app.ui.settings

import androidx.compose.runtime.ParcelableSnapshotMutableLongState

// Loads the problem log's size (read on the IO dispatcher by the model) into the size state.
internal suspend fun problemReportSizeLoader (
    model: SettingsViewModel,
    state: ParcelableSnapshotMutableLongState,
) {
    // If problemLogBytes throws, the state keeps its earlier value.
    state.longValue = model.problemLogBytes()
}
