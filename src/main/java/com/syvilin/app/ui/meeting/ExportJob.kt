package com.syvilin.app.ui.meeting

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

internal class ExportJob(private val vm: MeetingViewModel, private val block: suspend () -> Any?) {
    /** Run a write-file job with the single error/busy contract; surface the new export to the UI. **/
    suspend fun run() {
        try {
            vm._exportResults.send(block())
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
