package com.syvilin.core.ai.usage

import com.syvilin.app.LaunchRequests
import com.syvilin.core.ai.llm.LlmClient
import com.syvilin.core.ai.llm.LlmRequest

/** Delegates the completion to the wrapped client. */
suspend fun LaunchRequests.complete(request: LlmRequest) =
    (_pending as LlmClient).complete(request)
