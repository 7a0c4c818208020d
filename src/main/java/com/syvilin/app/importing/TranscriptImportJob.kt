package com.syvilin.app.importing

import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.model.Meeting
import com.syvilin.core.transcript.TranscriptFiles
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs the processing job for a meeting created from an imported transcript. A failure is
 * logged, not thrown.
 */
internal class TranscriptImportJob(
    private val importer: AudioImporter,
    private val meeting: Meeting,
    private val parsed: TranscriptFiles.Parsed,
) {

    suspend operator fun invoke() {
        // Any exception other than cancellation is logged and swallowed, so the caller never sees the job fail.
        try {
            importer.jobs.run(meeting.id, importer.MeteredStream(meeting, parsed))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLog.w("Import of transcript ${meeting.id} failed: ${e.message}")
        }
    }
}
