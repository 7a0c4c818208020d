package com.syvilin.core.ai.usage

import com.syvilin.core.ai.llm.LlmClient

/** A chat [client] whose calls book their usage to [tag] (see TaggedLlmComplete/TaggedLlmStream). */
class TaggedLlm(val client: LlmClient, val tag: UsageTag)
