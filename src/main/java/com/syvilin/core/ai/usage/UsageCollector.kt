package com.syvilin.core.ai.usage

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.currentCoroutineContext

/**
 * The slot a chat call drops its token usage into, carried as an element of the caller's coroutine
 * context.
 */
class UsageCollector : AbstractCoroutineContextElement(Key) {
    /** Volatile, so usage written by the chat call is visible to a reader on another thread. */
    @Volatile
    var usage: TokenUsage? = null

    companion object Key : CoroutineContext.Key<UsageCollector>
}

/** Hands [usage] reported by the provider to the [UsageCollector] of the calling coroutine, if any. */
suspend fun reportUsage(usage: TokenUsage?) {
    if (usage != null) currentCoroutineContext()[UsageCollector]?.usage = usage
}
