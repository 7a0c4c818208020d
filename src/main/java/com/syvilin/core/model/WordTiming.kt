package com.syvilin.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonNames

// Serialized under short names; the long names are still accepted when decoding.
@Serializable
data class WordTiming(
    @SerialName("s") @JsonNames("startMs") val startMs: Long,
    @SerialName("t") @JsonNames("text") val text: String
)
