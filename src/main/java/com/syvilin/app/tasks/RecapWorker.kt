/*
 * WorkManager job that RecapReminder.schedule enqueues every seven days; each run hands off to
 * RecapReminder.showRecap, which decides whether a notification goes up.
 */
package com.syvilin.app.tasks

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Runs [RecapReminder] on its weekly schedule.
 */
class RecapWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        RecapReminder.showRecap(applicationContext)
        // Reported as success even when showRecap returns early without notifying.
        return Result.success()
    }
}
