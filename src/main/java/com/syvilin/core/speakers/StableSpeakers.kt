package com.syvilin.core.speakers

/**
 * State for keeping speaker numbers stable: the [known] speakers, the [next] number to hand out
 * and the [minSimilarity] needed to reuse a known one.
 */
class StableSpeakers {
    val minSimilarity: Float = 0.5f
    /**
     * LinkedHashMap keeps speakers in insertion order, so iteration order is stable.
     */
    private val known = LinkedHashMap<Int, FloatArray>()
    private var next: Int = 0

    /**
     * The stable number for a voice heard with [embedding]: the most similar known speaker when it
     * reaches [minSimilarity], else the next new number. The kept voiceprint is the latest one.
     */
    fun numberFor(embedding: FloatArray): Int {
        val best = known.entries.maxByOrNull { VoiceLibrary.cosine(embedding, it.value.toList()) }
        val number = best?.takeIf { VoiceLibrary.cosine(embedding, it.value.toList()) >= minSimilarity }?.key ?: next++
        known[number] = embedding
        return number
    }
}
