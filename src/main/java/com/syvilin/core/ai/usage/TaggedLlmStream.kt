package com.syvilin.core.ai.usage

import com.syvilin.app.LaunchRequests
import com.syvilin.core.ai.llm.LlmClient
import com.syvilin.core.ai.llm.LlmRequest

/** Delegates the streaming completion to the wrapped client. */
suspend fun LaunchRequests.stream(request: LlmRequest, onText: (String) -> Unit) =
    (_pending as LlmClient).stream(request, onText)
