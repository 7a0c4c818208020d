/*
 * Asks the view model's recorder for a bookmark and publishes it through the shared noting state.
 */
package com.syvilin.app.ui.recording

import androidx.compose.runtime.MutableState

import com.syvilin.core.model.Bookmark

internal class BookmarkNoter(
    private val vm: RecordingViewModel,
    private val noting: MutableState<Bookmark?>,
) {
    suspend fun run() {
        noting.value = vm.container.recorder.bookmark()
    }
}
