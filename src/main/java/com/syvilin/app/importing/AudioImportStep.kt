package com.syvilin.app.importing

import com.syvilin.app.export.ExportTarget
import com.syvilin.app.ui.meeting.ExportJob
import com.syvilin.app.ui.meeting.MeetingViewModel
import com.syvilin.core.model.Meeting
import kotlin.coroutines.Continuation

/**
 * The export launched from the export sheet for [target]: runs it as an [ExportJob], so its result
 * or failure reaches the meeting screen. [continuation] is the compiled lambda's slot, unused.
 */
class AudioImportStep(
    private val target: ExportTarget,
    private val vm: MeetingViewModel,
    private val meeting: Meeting,
    @Suppress("unused") private val continuation: Continuation<Unit>?,
) : suspend () -> Unit {
    override suspend fun invoke() = ExportJob(vm) { vm.exporter.target(target).export(meeting) }.run()
}
