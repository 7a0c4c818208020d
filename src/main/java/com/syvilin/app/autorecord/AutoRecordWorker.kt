package com.syvilin.app.autorecord

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.syvilin.app.SyviLinApp

/**
 * The periodic auto-record check (`auto-record-check`, every 30 minutes): reads the calendars afresh and sets
 * the alarm again, in case an alarm was lost.
 */
class AutoRecordWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        (applicationContext as SyviLinApp).container.autoRecorder.tick(refresh = true)
        return Result.success()
    }
}
