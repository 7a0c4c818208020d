/*
 * Runs start-up work in order: load meetings and notes, recover interrupted meetings, start
 * syncing and auto-recording, apply retention, then wait for the speaker model before relearning
 * outdated voices.
 */
package com.syvilin.app

import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.speech.ModelCatalog
import com.syvilin.app.speech.ModelState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal suspend fun AppContainer.startBackgroundWork(scope: CoroutineScope) {
    meetings.load()
    notes.load()
    recoverInterruptedMeetings()
    // The syncers run on the container's own scope, not the caller's.
    markdownSync.start(this.scope, settingsStore.tags)
    taskSync.start(this.scope)
    taskSync.applySettings()
    // The first sync is launched rather than awaited, and any failure in it is swallowed.
    scope.launch {
        runCatching { taskSync.sync() }
    }
    autoRecorder.start()
    // A retention failure is only logged, so start-up goes on.
    runCatching { storage.applyRetention() }.onFailure {
        AppLog.w("SyviLin", "Couldn't delete old recordings", it)
    }
    // Wait for the speaker model: voice memory fingerprints voices with it.
    models.states.first { states ->
        states[ModelCatalog.embedding.id] is ModelState.Ready
    }
    // With no outdated voices, returning here skips both the relearn and its log lines.
    if (voices.outdated.isEmpty()) return@startBackgroundWork
    runCatching { pipeline.relearnVoices() }.onSuccess { learned ->
        AppLog.i("SyviLin", "Voice memory: learned $learned voice(s) again with the new speaker model")
    }.onFailure {
        AppLog.w("SyviLin", "Voice memory: couldn't learn voices again", it)
    }
}
