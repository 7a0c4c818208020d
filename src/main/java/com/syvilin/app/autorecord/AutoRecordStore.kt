package com.syvilin.app.autorecord

import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.store.ObjectStore
import kotlinx.coroutines.flow.StateFlow

/** The auto-record scheduler's state (auto-record.json). */
typealias AutoRecordStore = ObjectStore<AutoRecord.State>

val AutoRecordStore.state: StateFlow<AutoRecord.State> get() = tags
