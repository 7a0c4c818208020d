package com.syvilin.core.search

/**
 * Embeds a string into the cross-transcription search space.
 */
interface TextEmbedder {
    /** The model's id, stored with each embedded meeting. */
    val id: String
    val dimensions: Int

    fun embed(text: String): FloatArray
}
