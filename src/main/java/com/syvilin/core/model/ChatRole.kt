package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** Who wrote a chat message: the person asking, or the AI answering. */
@Serializable
enum class ChatRole { USER, ASSISTANT }
