/*
 * Builds a plain-text problem report from the container's settings, device facts, permission
 * states and the on-disk AppLog, then either writes it to a document URI or stages it in the cache
 * for a share chooser. Both delivery paths run buildText on the IO dispatcher before touching any
 * output. buildText scrubs each summary value, then appends the previous log file followed by the
 * current one, read under the log object's lock. It cuts the log down to its newest 300,000
 * characters. The companion helpers are shared by the summary lines and the share subject.
 */
package com.syvilin.app.diagnostics

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.syvilin.app.AppContainer
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.diagnostics.ProblemReport
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Assembles and delivers the problem report: a small description of the setup,
 * each value scrubbed by [ProblemReport.scrub], followed by the persistent
 * [AppLog].
 *
 * Delivery is either a user-chosen document or an explicit ACTION_SEND share,
 * never an upload: the user picks the destination.
 */
class ProblemReports(val container: AppContainer) {

    /** Write the report to a user-chosen document URI (SAF). */
    suspend fun saveTo(uri: Uri) {
        // The text is built before the stream is opened, so a failure while gathering data never
        // truncates the chosen file.
        val text = withContext(Dispatchers.IO) { buildText() }
        withContext(Dispatchers.IO) {
            // Mode "wt" truncates, so a shorter report leaves no tail of an older one. A null
            // stream becomes an IllegalStateException thrown out of saveTo, and toByteArray
            // encodes as UTF-8.
            container.appContext.contentResolver.openOutputStream(uri, "wt")?.use {
                it.write(text.toByteArray())
            } ?: error("Couldn't write to the chosen file")
        }
        // Reached only after a successful write, because error() or an IO exception skips it.
        AppLog.i("Report", "Problem report saved")
    }

    /**
     * A share intent for the report, served from the files provider.
     */
    suspend fun shareIntent(): Intent {
        val text = withContext(Dispatchers.IO) { buildText() }
        val file = withContext(Dispatchers.IO) {
            val dir = File(container.appContext.cacheDir, "reports").apply { mkdirs() }
            // At most one unsent report kept around.
            dir.listFiles()?.forEach { it.delete() }
            // Names have minute resolution, so a second report in the same minute would reuse the
            // name, but the directory was just emptied anyway.
            File(dir, fileName()).also { it.writeText(text) }
        }
        val context = container.appContext
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the reports directory.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        // The report travels as the EXTRA_STREAM attachment, while EXTRA_TEXT only pre-fills a
        // prompt for the user to describe the problem.
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "SyviLin problem report (${versionLine(context)})")
            .putExtra(Intent.EXTRA_TEXT, "What happened, and roughly when:\n\n\n")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read grant is set on both the inner send intent and the chooser, so the picked app
        // can open the content URI.
        return Intent.createChooser(send, "Send problem report")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Locale.ROOT keeps the digits ASCII whatever the user's locale is.
     */
    fun fileName(): String =
        "SyviLin report " +
            SimpleDateFormat("yyyy-MM-dd HHmm", Locale.ROOT).format(Date()) + ".txt"

    /**
     * buildMap keeps insertion order, so report lines appear in the order of the put calls below.
     */
    private fun buildText(): String {
        val settings = container.settings()
        val summary = buildMap<String, String> {
            put("Created", SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT).format(Date()))
            put("App", versionLine(container.appContext))
            put("Phone", "${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE})")
            put("Android", "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), ${Build.SUPPORTED_ABIS.joinToString()}")
            put("Time zone", TimeZone.getDefault().id)
            put("Language", Locale.getDefault().toLanguageTag())
            // Integer division truncates: 1,572,863 usable bytes shows as 1 MB.
            put("Free space", "${container.appContext.filesDir.usableSpace / (1024 * 1024)} MB")
            val meetings = container.meetings.all()
            // A meeting counts as having a recording only if it has an audio path and its audio
            // has not been deleted.
            put("Meetings", "${meetings.size} (${meetings.count { it.audioPath != null && it.audioDeletedAt == null }} with recordings)")
            // Only the class name of the current recorder state is reported, not its contents.
            put("Recording now", container.recorder.state.value.javaClass.simpleName)
            val config = settings.configFor(settings.chatProvider, null)
            put(
                "AI model",
                "${settings.chatProvider.displayName} / ${config.chatModel.ifBlank { "not set" }}" +
                    settings.fastChatProvider?.let { " (quick: ${it.displayName} ${settings.fastChatModel.ifBlank { "default" }})" }.orEmpty(),
            )
            // Only provider names are listed, never key values. Providers that need no key are
            // skipped, and no matches gives "none".
            put(
                "API keys set",
                ProviderId.entries.filter { it.keyRequired && !container.secrets.read(it.name).isNullOrBlank() }
                    .joinToString { it.name }.ifEmpty { "none" },
            )
            put(
                "Transcription",
                "${settings.sttProvider.displayName}" +
                    if (settings.sttProvider == ProviderId.LOCAL) {
                        " (${settings.localAsrModel.ifBlank { "default model" }})"
                    } else {
                        ""
                    },
            )
            put("Speaker detection on phone", yesOrNo(settings.localDiarization))
            put("Running notes", yesOrNo(settings.liveNotes))
            put("Summary after meeting", yesOrNo(settings.autoAnalyze))
            put("Hide details from AI", yesOrNo(settings.redaction.active))
            put("Your name set", yesOrNo(settings.yourName.isNotBlank()))
            put("Projects", settings.projects.size.toString())
            put(
                "Microphone",
                "${settings.microphone.label}, clean-up ${yesOrNo(settings.audioCleanup)}, chunks ${settings.chunkSeconds}s",
            )
            put(
                "Calendar auto-record",
                "${yesOrNo(settings.autoRecord)} (${settings.autoRecordWhich}), phone calendars ${yesOrNo(settings.phoneCalendar)}, CalDAV ${yesOrNo(settings.export.caldavUrl.isNotBlank())}",
            )
            put(
                "Scheduled recordings",
                "${settings.scheduledRecordings.count { it.enabled }} on of ${settings.scheduledRecordings.size}" +
                    settings.recordingPausedUntil?.let { ", paused until $it" }.orEmpty(),
            )
            put(
                "Task sync",
                yesOrNo(settings.export.caldavTaskSync && settings.export.caldavTasks && settings.export.caldavUrl.isNotBlank()),
            )
            put("Markdown folder", yesOrNo(settings.export.markdownFolder.isNotBlank()))
            put("Automatic backups", "${settings.backupEvery}${if (settings.backupFolder.isBlank()) " (no folder)" else ""}")
            // Permission booleans only, never reasons.
            put(
                "Permissions",
                listOf(
                    "microphone" to (ContextCompat.checkSelfPermission(container.appContext, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED),
                    "notifications" to (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                            ContextCompat.checkSelfPermission(container.appContext, Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED
                        ),
                    "calendar" to (ContextCompat.checkSelfPermission(container.appContext, Manifest.permission.READ_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED),
                    "exact alarms" to container.autoRecorder.exactAlarmsAllowed(),
                    "full screen" to container.autoRecorder.fullScreenAllowed(),
                    "over other apps" to Settings.canDrawOverlays(container.appContext),
                ).joinToString(", ") { "${it.first} ${yesOrNo(it.second)}" },
            )
            // If getSystemService returns null, the comparison with true makes the line read "no".
            val pm = container.appContext.getSystemService(PowerManager::class.java)
            put(
                "Battery optimisation off",
                yesOrNo(pm?.isIgnoringBatteryOptimizations(container.appContext.packageName) == true),
            )
        }
        // Previous log file first, then the current one.
        val log = AppLog.log?.let { diagnosticLog ->
            synchronized(diagnosticLog) {
                // Both files are read inside one synchronized block on the log object, so code
                // locking the same object cannot run between the two reads.
                buildString {
                    // Missing files are skipped, and a null AppLog.log leaves the log empty.
                    if (diagnosticLog.previous.exists()) append(diagnosticLog.previous.readText())
                    if (diagnosticLog.current.exists()) append(diagnosticLog.current.readText())
                }
            }
        }.orEmpty()
        return buildString {
            appendLine("SyviLin problem report")
            appendLine("=".repeat(26))
            appendLine()
            // Only values go through scrub; keys and the log text are appended unchanged.
            summary.forEach { (key, value) -> appendLine("$key: ${ProblemReport.scrub(value)}") }
            appendLine()
            appendLine("Log (oldest first)")
            appendLine("------------------")
            // Cap the log; keep the most recent part, starting at a whole line.
            val shown = log.ifBlank { "(nothing logged yet)" }
            // For a 350,000-character log, takeLast keeps the last 300,000 and substringAfter
            // drops the partial first line. An ellipsis line marks the cut. If the kept part has
            // no newline, substringAfter returns it whole.
            val capped = if (shown.length > 300_000) {
                "…\n" + shown.takeLast(300_000).substringAfter('\n')
            } else {
                shown
            }
            append(capped)
        }
    }

    companion object {
        fun yesOrNo(value: Boolean): String = if (value) "yes" else "no"

        /**
         * runCatching turns any failure, such as an unknown package, into "unknown version".
         */
        fun versionLine(context: Context): String = runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 (P). Older devices fall back to the deprecated
            // int versionCode, widened to Long.
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
            "${info.versionName} ($code)"
        }.getOrDefault("unknown version")
    }
}
