/*
 * Coroutine worker whose each run calls TaskReminders.showDigest with the application context,
 * then reports success once that call returns.
 */
package com.syvilin.app.tasks

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Shows the task digest from [TaskReminders].
 */
class TaskDigestWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        TaskReminders.showDigest(applicationContext)
        return Result.success()
    }
}
