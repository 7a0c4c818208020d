/*
 * Sets up process-wide state when the app starts, in an order that matters: the diagnostic log and
 * crash handler come first, then the shared container, its background work and lifecycle
 * callbacks, and finally the notification channels. The container is then held for the life of the
 * process.
 */
package com.syvilin.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.syvilin.app.autorecord.AutoRecorder
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.diagnostics.ProblemReports
import com.syvilin.core.diagnostics.DiagnosticLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** One [container] is built once at launch. */
open class SyviLinApp : Application() {

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()

        // Diagnostics first, so even a crash during the rest of startup is captured.
        if (AppLog.log == null) AppLog.log = DiagnosticLog(File(filesDir, "logs"))
        // The previous handler is captured before replacement so crashes still reach the
        // platform's normal handling after being logged.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                AppLog.log?.add(DiagnosticLog.Level.ERROR, "Crash", "The app stopped in thread ${thread.name}", error)
            }
            // Because the logging is inside runCatching, a failure while writing the log cannot
            // stop the crash from being forwarded here.
            previousHandler?.uncaughtException(thread, error)
        }
        AppLog.i("App", "Started ${ProblemReports.versionLine(this)}")

        // The container is built before the launch and registration below, since both read it.
        container = AppContainer(this)
        // Retention, folder sync, task sync and the other work that starts with the app.
        container.scope.launch(Dispatchers.IO) { container.startBackgroundWork(this) }
        registerActivityLifecycleCallbacks(container.visibility)

        // Low-importance channel for the notification shown while recording.
        val nm = getSystemService(NotificationManager::class.java)
        // Creating a channel whose ID already exists does not add a second one, so running this on
        // every start is harmless.
        nm.createNotificationChannel(
            NotificationChannel("recording", getString(R.string.recording_channel), NotificationManager.IMPORTANCE_LOW)
        )
        val readyChannel =
            NotificationChannel("meeting-ready", "Meeting notes ready", NotificationManager.IMPORTANCE_DEFAULT)
        readyChannel.description = "When a meeting has been transcribed and summarised in the background"
        nm.createNotificationChannel(readyChannel)
        val remindersChannel =
            NotificationChannel("reminders", "Action item reminders", NotificationManager.IMPORTANCE_DEFAULT)
        remindersChannel.description = "A daily list of action items that are overdue or due today"
        nm.createNotificationChannel(remindersChannel)
        val recapChannel = NotificationChannel("weekly-recap", "Weekly recap", NotificationManager.IMPORTANCE_DEFAULT)
        recapChannel.description = "A recap of the week's meetings on Friday afternoons"
        nm.createNotificationChannel(recapChannel)
        AutoRecorder.createChannel(this)
    }

    companion object
}
