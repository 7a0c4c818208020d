package com.syvilin.app.backup

import com.syvilin.core.backup.AutoBackupStatus
import com.syvilin.core.store.ObjectStore
import kotlinx.coroutines.flow.StateFlow

/** What the auto-backup last did (auto-backup.json). */
typealias AutoBackupStatusStore = ObjectStore<AutoBackupStatus>

val AutoBackupStatusStore.state: StateFlow<AutoBackupStatus> get() = tags
