package com.syvilin.app.export

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.syvilin.app.data.SecretStore
import com.syvilin.app.share.ClipSharer
import com.syvilin.app.ui.common.shareText
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.clip.Clip
import com.syvilin.core.export.AffineExporter
import com.syvilin.core.export.CalDavExporter
import com.syvilin.core.export.Docx
import com.syvilin.core.export.ExportDocument
import com.syvilin.core.export.ExportException
import com.syvilin.core.export.ExportResult
import com.syvilin.core.export.NotionExporter
import com.syvilin.core.model.Meeting
import com.syvilin.core.transcript.TranscriptFormatter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Builds the notes of a meeting and hands them to the export targets, with the settings and
 * secrets read at the time of each call.
 */
class MeetingExporter(
    val context: Context,
    val http: OkHttpClient,
    val secrets: SecretStore,
    val settings: () -> AppSettings,
) {
    /** The meeting's notes; the transcript only when the export settings include it. */
    fun document(meeting: Meeting): ExportDocument {
        val source = if (settings().export.includeTranscript) meeting else meeting.copy(segments = emptyList())
        return ExportDocument(meeting.title, TranscriptFormatter.markdown(source).removePrefix("# ${meeting.title}\n\n"))
    }

    private fun notion() = NotionExporter(http, secrets.read("export.notion.token").orEmpty(), settings().export.notionParent)

    fun affineExporter(): AffineExporter = settings().export.let {
        AffineExporter(http, it.affineServer, it.affineWorkspaceId, secrets.read("export.affine.token").orEmpty())
    }

    fun calDav(): CalDavExporter = settings().export.let {
        CalDavExporter(http, it.caldavUrl, it.caldavTasksUrl, it.caldavUser, secrets.read("export.caldav.password"))
    }

    fun target(target: ExportTarget) = Target(target)

    /** One export target: export a meeting to it, or test its connection. */
    inner class Target(private val target: ExportTarget) {
        /** Returns null when the notes went to the share sheet, which reports nothing back. */
        suspend fun export(meeting: Meeting): ExportResult? = when (target) {
            ExportTarget.NOTION -> notion().export(document(meeting))
            ExportTarget.AFFINE -> try {
                affineExporter().export(document(meeting))
            } catch (e: AffineExporter.WriteUnsupported) {
                copyAndOpenAffine(document(meeting))
                ExportResult(e.message.orEmpty())
            }
            ExportTarget.CALDAV -> settings().export.let {
                calDav().export(meeting, meeting.insights?.summary.orEmpty(), it.caldavEvent, it.caldavTasks)
            }
            else -> {
                val doc = document(meeting)
                shareText(context, doc.title, "# ${doc.title}\n\n${doc.markdown}")
                null
            }
        }

        /** Targets without a server always pass. */
        suspend fun testConnection(): Result<ExportResult?> = runCatching {
            when (target) {
                ExportTarget.NOTION -> notion().test()
                ExportTarget.AFFINE -> affineExporter().test()
                ExportTarget.CALDAV -> calDav().test()
                else -> null
            }
        }
    }

    /** AFFiNE cannot take the doc: copy the notes and open the workspace so they can be pasted. */
    private fun copyAndOpenAffine(doc: ExportDocument) {
        context.getSystemService(ClipboardManager::class.java)
            ?.setPrimaryClip(ClipData.newPlainText(doc.title, "# ${doc.title}\n\n${doc.markdown}"))
        val e = settings().export
        val url = "${e.affineServer.trim().trimEnd('/').ifBlank { "https://app.affine.pro" }}/workspace/${e.affineWorkspaceId}"
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    /** Writes the notes as a Word file in the shared exports folder. */
    suspend fun docx(meeting: Meeting): File = withContext(Dispatchers.IO) {
        val dir = File(context.cacheDir, "exports/docs").apply { mkdirs() }
        // Only the latest file is kept.
        dir.listFiles()?.forEach { it.delete() }
        val name = meeting.title.replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim().take(60).ifEmpty { "Meeting notes" }
        File(dir, "$name.docx").also { file -> file.outputStream().use { Docx.write(document(meeting), it) } }
    }

    /** Cuts [clip] from the meeting audio and opens the share sheet with it. */
    suspend fun shareClip(meeting: Meeting, clip: Clip) {
        val file = ClipSharer.make(context, meeting, clip)
            ?: throw ExportException("There is no audio for this part of the meeting.")
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType(if (file.extension == "m4a") "audio/mp4" else "audio/wav")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, meeting.title)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(
            Intent.createChooser(send, "Share clip")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }
}
