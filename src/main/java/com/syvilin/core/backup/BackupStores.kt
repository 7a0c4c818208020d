package com.syvilin.core.backup

import com.syvilin.core.store.NoteRepository
import com.syvilin.core.store.ObjectStore

/** A JSON file store that [LibraryBackup] saves and restores whole. */
typealias DataStoreRepo<T> = ObjectStore<T>

typealias NotesRepository = NoteRepository
