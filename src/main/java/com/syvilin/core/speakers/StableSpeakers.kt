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
}
