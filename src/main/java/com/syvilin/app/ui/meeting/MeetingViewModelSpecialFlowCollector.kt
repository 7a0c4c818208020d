package com.syvilin.app.ui.meeting

import com.syvilin.app.data.Deletions
import com.syvilin.core.ai.usage.UsageRecord

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Whether this meeting's recording is queued for deletion. */
val MeetingViewModel.recording: Flow<Boolean> get() =
    container.deletions.pending.map { pending -> pending.any { it.id == meetingId && it.kind == Deletions.Kind.RECORDING } }

/** Usage records that belong to this meeting. */
val MeetingViewModel.usageRecords: Flow<List<UsageRecord>> get() =
    container.usage.records.map { records -> records.filter { it.meetingId == meetingId } }
