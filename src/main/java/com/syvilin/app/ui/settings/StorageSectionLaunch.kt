package com.syvilin.app.ui.settings

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Launches the storage measurement on the view model's long-lived scope. */
fun StorageSectionLaunch(model: SettingsViewModel) {
    // The job is not returned to the caller; viewModelScope cancels it when the view model is
    // cleared.
    model.viewModelScope.launch { model.measureStorage() }
}
