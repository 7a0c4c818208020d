package com.syvilin.core.ai.usage;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext$Key;

/**
 * The slot a chat call drops its token usage into, carried as an element of the caller's coroutine
 * context.
 */
public final class UsageCollector extends AbstractCoroutineContextElement {
    public static final CoroutineContext$Key<UsageCollector> Key = new CoroutineContext$Key<UsageCollector>() {};
    /**
     * Volatile, so usage written by the chat call is visible to a reader on another thread.
     */
    public volatile TokenUsage usage;

    public UsageCollector(CoroutineContext$Key key) {
        super(key);
    }
}
