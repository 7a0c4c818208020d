package com.syvilin.core.store

import com.syvilin.core.recap.WeeklyRecap
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer

/**
 * One value kept as a single JSON [file], exposed as a [StateFlow].
 *
 * The file is read once, when the store is built; a missing or unreadable file gives [default].
 * [update] runs under a mutex and writes the whole value atomically on [Dispatchers.IO].
 */
class ObjectStore<T>(
    private val file: File,
    private val serializer: KSerializer<T>,
    default: T,
) {
    private val mutex = Mutex()
    private val _tags = MutableStateFlow(
        runCatching { StoreJson.decodeFromString(serializer, file.readText()) }.getOrDefault(default),
    )

    /** The current value. */
    val tags: StateFlow<T> = _tags.asStateFlow()

    fun get(): T = _tags.value

    /** Replaces the value with [transform] of the latest one and persists it; an unchanged value writes nothing. */
    suspend fun update(transform: (T) -> T) {
        mutex.withLock {
            val next = transform(_tags.value)
            if (next == _tags.value) return
            // The write comes first, so a failed write leaves the published value unchanged.
            withContext(Dispatchers.IO) { writeAtomically(file, StoreJson.encodeToString(serializer, next)) }
            _tags.value = next
        }
    }
}

/** The written weekly recaps (recaps.json), keyed by the ISO date their week starts on. */
typealias StateStore = ObjectStore<Map<String, WeeklyRecap>>

val StateStore.recaps: StateFlow<Map<String, WeeklyRecap>> get() = tags
