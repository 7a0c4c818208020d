package com.syvilin.app.tasks

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.syvilin.app.SyviLinApp

/**
 * Background job that loads the meetings and then syncs their action items through the
 * container's task syncer.
 */
class TaskSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val app = applicationContext as SyviLinApp
        val container = app.container
        // Meetings are loaded first so the sync reads their current action items.
        container.meetings.load()
        container.taskSync.sync()
        return Result.success()
    }
}
