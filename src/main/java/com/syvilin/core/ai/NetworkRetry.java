package com.syvilin.core.ai;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Shared retry policy: waits between attempts and the longest Retry-After accepted. */
public abstract class NetworkRetry {
    /**
     * The first retry waits 2 s and the second waits 6 s.
     */
    public static final List<Long> delaysMs = CollectionsKt.listOf(new Long[]{2000L, 6000L});
    public static final long maxRetryAfterMs = 30000;
}
