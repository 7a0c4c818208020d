/*
 * Runs one task body either through the container's job runner for this meeting or directly, then
 * sends the success text or the error's message, and always removes its busy kind afterwards.
 */
package com.syvilin.app.ui.meeting

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

internal class MeetingViewModelLaunchTaskJob(
    private val background: Boolean,
    private val model: MeetingViewModel,
    private val block: suspend () -> Any?,
    private val success: String?,
    private val kind: Busy,
) {
    suspend fun run() {
        try {
            if (background) {
                model.container.jobs.run(model.meetingId, block)
            } else {
                block()
            }
            success?.let { model._messages.send(it) }
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops instead of posting an error message.
            if (e is CancellationException) throw e
            model._messages.send(e.message ?: "Something went wrong")
        } finally {
            model._busy.update { it - kind }
        }
    }
}
