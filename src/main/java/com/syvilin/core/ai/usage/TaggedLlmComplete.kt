package com.syvilin.core.ai.usage

import com.syvilin.core.ai.llm.LlmClient
import com.syvilin.core.ai.llm.LlmRequest
import kotlinx.coroutines.withContext

/** Delegates the completion to the wrapped client, with [TaggedLlm.tag] in the coroutine context. */
suspend fun TaggedLlm.complete(request: LlmRequest) =
    withContext(tag) { (client as LlmClient).complete(request) }
