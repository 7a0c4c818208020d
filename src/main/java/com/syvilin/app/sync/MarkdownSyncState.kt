package com.syvilin.app.sync

import com.syvilin.core.store.ObjectStore
import com.syvilin.core.sync.MarkdownSync
import kotlinx.coroutines.flow.StateFlow

/** What the Markdown folder sync has written, by meeting id (markdown-sync.json). */
typealias MarkdownSyncState = ObjectStore<Map<String, MarkdownSync.Entry>>

val MarkdownSyncState.entries: StateFlow<Map<String, MarkdownSync.Entry>> get() = tags
