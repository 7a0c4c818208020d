package com.syvilin.app.ui.settings

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult

/** Nothing has to be undone when the auto-record section pauses or leaves the composition. */
internal class AutoRecordSectionPauseOrDisposeResult : LifecyclePauseOrDisposeEffectResult {
    /**
     * Called on every pause as well as on disposal, so any work here repeats.
     */
    override fun runPauseOrOnDisposeEffect() {}
}
