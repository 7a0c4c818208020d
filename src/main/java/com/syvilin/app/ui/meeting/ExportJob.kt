package com.syvilin.app.ui.meeting

import java.util.concurrent.CancellationException

import com.syvilin.core.export.ExportResult
import com.syvilin.core.export.exportMessage
import kotlinx.coroutines.flow.update

internal class ExportJob(private val vm: MeetingViewModel, private val block: suspend () -> ExportResult?) {
    /** Run a write-file job with the single error/busy contract; surface the new export to the UI. **/
    suspend fun run() {
        try {
            block()?.let { vm._exportResults.send(it) }
        } catch (t: Exception) {
            // Rethrow so cancellation propagates instead of being reported as a failed export.
            if (t is CancellationException) throw t
            vm._messages.send(exportMessage(t))
        } finally {
            // Clears the busy flag on every exit.
            vm._busy.update { it - Busy.EXPORT }
        }
    }
}
