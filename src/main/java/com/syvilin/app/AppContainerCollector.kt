/*
 * Runs one side effect each time a flow emits, picked by the fixed mode given at construction: the
 * search index, the record tile and widget, reminder and backup scheduling, auto-record work, task
 * sync, the next-recording widget or an auto-recorder tick. The Collector classes each build one
 * instance with a fixed mode and feed it a single flow. Modes 0 and 1 use the emitted value. The
 * other modes only cast it and then read current state from the container. Most side effects sit
 * in runCatching, so their exceptions do not reach the collecting flow.
 */
package com.syvilin.app

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.service.quicksettings.TileService

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.syvilin.app.autorecord.AutoRecordWorker
import com.syvilin.app.autorecord.NextRecordingWidget
import com.syvilin.app.backup.AutoBackupWorker
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.shortcuts.RecordTileService
import com.syvilin.app.shortcuts.RecordWidget
import com.syvilin.app.tasks.RecapReminder
import com.syvilin.app.tasks.TaskReminders

import kotlinx.coroutines.flow.FlowCollector

import java.util.concurrent.TimeUnit

/**
 * Reacts to the app's state flows; [mode] selects which reaction an emitted value triggers.
 */
class AppContainerCollector(
    private val app: AppContainer,
    private val mode: Int,
) : FlowCollector<Any?> {
    /**
     * The casts sit outside runCatching, so a value of the wrong type throws ClassCastException
     * into the collector. Any mode other than 0–7 falls to the else branch and expects a String.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val enabled = value as Boolean
                refreshSearchIndex(enabled)
            }
            1 -> {
                val state = value as RecordingState
                updateRecordTile(state)
            }
            2 -> {
                // The cast only checks the type and its result is dropped; the reminders read
                // settings from the container instead.
                value as Pair<*, *>
                taskReminders()
            }
            3 -> {
                value as Pair<*, *>
                applyAppSettings()
            }
            4 -> {
                value as Boolean
                recapReminder()
            }
            5 -> {
                value as List<*>
                autoRecordCheck()
            }
            6 -> {
                value as Pair<*, *>
                syncRemoteTasks()
            }
            7 -> {
                value as Triple<*, *, *>
                updateNextRecordingWidget()
            }
            else -> {
                value as String
                evaluateMeetings()
            }
        }
    }

    private fun refreshSearchIndex(enabled: Boolean) {
        // Only the disabled case touches searchModel; refresh runs either way and is not wrapped,
        // so its exceptions propagate.
        if (!enabled) app.searchModel = null
        app.searchIndexer.refresh()
    }

    private fun updateRecordTile(state: RecordingState) {
        val appContext = app.appContext
        // Each call has its own runCatching, so a failed tile request still lets the widget update
        // run.
        runCatching {
            TileService.requestListeningState(
                appContext,
                ComponentName(appContext, RecordTileService::class.java),
            )
        }
        runCatching { RecordWidget.update(appContext, state) }
    }

    private fun taskReminders() {
        runCatching { TaskReminders.schedule(app.appContext, app.settings()) }
    }

    private fun applyAppSettings() {
        runCatching { AutoBackupWorker.apply(app.appContext, app.settings()) }
    }

    private suspend fun autoRecordCheck() {
        val autoRecorder = app.autoRecorder
        val worker = WorkManager.getInstance(app.appContext)
        val settings = app.settings
        // Work is cancelled only when auto-record is off and no recordings are scheduled; either
        // one alone keeps the periodic check.
        if (!settings().autoRecord && settings().scheduledRecordings.isEmpty()) {
            worker.cancelUniqueWork("auto-record-check")
            autoRecorder.schedule(null)
        } else {
            worker.enqueueUniquePeriodicWork(
                "auto-record-check",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<AutoRecordWorker>(30, TimeUnit.MINUTES).build(),
            )
        }
        // Runs after both branches, so a tick happens even right after the work was cancelled;
        // failures are logged, not rethrown.
        runCatching {
            app.autoRecorder.tick(true)
        }.onFailure { error ->
            AppLog.w("SyviLin", "Auto-record check failed", error)
        }
    }

    private fun recapReminder() {
        runCatching { RecapReminder.schedule(app.appContext, app.settings()) }
    }

    private fun syncRemoteTasks() {
        runCatching { app.taskSync.applySettings() }
    }

    private fun updateNextRecordingWidget() {
        runCatching {
            val appContext = app.appContext
            val manager = AppWidgetManager.getInstance(appContext)
            // A failed lookup yields null, and the update is skipped when no widgets are placed.
            val ids = runCatching {
                manager.getAppWidgetIds(ComponentName(appContext, NextRecordingWidget::class.java))
            }.getOrNull()
            if (ids != null && ids.isNotEmpty()) {
                runCatching { manager.updateAppWidget(ids, NextRecordingWidget.views(appContext)) }
            }
        }
    }

    private suspend fun evaluateMeetings() {
        // Passes false, whereas the meetings path (mode 5) passes true.
        runCatching { app.autoRecorder.tick(false) }
    }
}
