package com.syvilin.core.speakers

/** Groups weighted voice embeddings that belong to one speaker. */
object SpeakerClusters {

    /** One voice embedding in a cluster, with its weight. Keeps the caller's array as passed. */
    class Item(@JvmField val embedding: FloatArray, @JvmField val weight: Double)

    /**
     * The cluster number of each of [items], numbered in order of first appearance. The two most
     * similar clusters (cosine of their weighted means) merge while there are more than [count], or,
     * without a count, while their similarity reaches [minSimilarity].
     */
    fun cluster(items: List<Item>, count: Int?, minSimilarity: Float = 0.5f): IntArray {
        val groups = items.indices.map { mutableListOf(it) }.toMutableList()
        while (groups.size > 1 && (count == null || groups.size > count)) {
            val means = groups.map { g -> mean(g.map { items[it] }).toList() }
            var best = Triple(-1, -1, -2f)
            for (a in groups.indices) for (b in a + 1 until groups.size) {
                val score = VoiceLibrary.cosine(means[a].toFloatArray(), means[b])
                if (score > best.third) best = Triple(a, b, score)
            }
            if (count == null && best.third < minSimilarity) break
            groups[best.first].addAll(groups.removeAt(best.second))
        }
        val result = IntArray(items.size)
        groups.sortedBy { it.min() }.forEachIndexed { number, g -> g.forEach { result[it] = number } }
        return result
    }

    /** The weight-weighted mean of [items]' embeddings; items of another length than the first are left out. */
    fun mean(items: List<Item>): FloatArray {
        val size = items.firstOrNull()?.embedding?.size ?: return FloatArray(0)
        val sum = FloatArray(size)
        for (item in items) if (item.embedding.size == size) {
            for (i in 0 until size) sum[i] += (item.embedding[i] * item.weight).toFloat()
        }
        return sum
    }
}
