/*
 * Names the usage log's store type and exposes its tags flow as the records.
 */
package com.syvilin.core.ai.usage

import com.syvilin.core.store.ObjectStore
import kotlinx.coroutines.flow.StateFlow

/** The usage log's store (usage.json). */
typealias RecordStore = ObjectStore<List<UsageRecord>>

val RecordStore.records: StateFlow<List<UsageRecord>> get() = tags
