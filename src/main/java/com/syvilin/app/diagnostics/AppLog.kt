package com.syvilin.app.diagnostics

import android.util.Log
import com.syvilin.core.diagnostics.DiagnosticLog
import java.util.concurrent.Executors

/** The app-wide diagnostic log; entries are only recorded once [log] is set. */
object AppLog {
    @Volatile var log: DiagnosticLog? = null

    // Single background daemon thread so writing entries never blocks the caller.
    // All calls here are best-effort and must not crash the app.
    private val writer = Executors.newSingleThreadExecutor { r ->
        Thread(r, "AppLog").apply { isDaemon = true }
    }

    fun w(message: String) {
        write(DiagnosticLog.Level.WARN, "SyviLin", message, null)
        // The logcat entry is written even while no diagnostic log is set.
        Log.w("SyviLin", message)
    }

    fun w(tag: String?, message: String, t: Throwable?) {
        write(DiagnosticLog.Level.WARN, tag, message, t)
        Log.w(tag, message, t)
    }

    fun i(tag: String?, message: String) {
        write(DiagnosticLog.Level.INFO, tag, message, null)
        Log.i(tag, message)
    }

    private fun write(level: DiagnosticLog.Level, tag: String?, message: String, t: Throwable?) {
        // Entries are dropped while [log] is null. The field is read once, so a concurrent change
        // does not affect this entry.
        val target = log ?: return
        try {
            // execute can throw if the executor rejects the task. The catch keeps that from
            // reaching the caller.
            writer.execute(LogRecordTask(target, level, tag, message, t))
        } catch (_: Throwable) {
            // Never let logging break the app.
        }
    }
}

/** One entry handed to the log's writer thread. */
private class LogRecordTask(
    private val log: DiagnosticLog,
    private val level: DiagnosticLog.Level,
    private val tag: String?,
    private val message: String,
    private val error: Throwable?,
) : Runnable {
    override fun run() = log.add(level, tag ?: "SyviLin", message, error)
}
