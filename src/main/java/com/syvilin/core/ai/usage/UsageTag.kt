package com.syvilin.core.ai.usage

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element carrying the meeting and purpose an AI call belongs to,
 * for code that can't pass them as parameters.
 */
class UsageTag(val meetingId: String?, val purpose: String) :
    AbstractCoroutineContextElement(Key) {
    /**
     * The companion is the key, so coroutineContext[UsageTag] finds it, and an inner tag replaces
     * an outer one.
     */
    companion object Key : CoroutineContext.Key<UsageTag>
}
