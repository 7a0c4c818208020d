package com.syvilin.core.speakers

import com.syvilin.core.util.Clock
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.sqrt

/**
 * Speaker identification against the saved [VoiceProfile] library.
 *
 * Each detected speaker's embedding is scored against every profile by cosine; a profile is
 * offered when it clears a floor (it is *known*), beats the runner-up by a margin (it wins
 * *cleanly*), and is still free (one detected speaker per profile, the highest-confidence label
 * wins).
 *
 * [enroll] is the only persisting entry point.
 */
class VoiceLibrary(
    private val store: SeriesStore,
    embeddingModelId: String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {

    /** The embedding model whose vectors new profiles hold. */
    val model: String = embeddingModelId

    private val clock: Clock = Clock.System
    val profiles: StateFlow<List<VoiceProfile>> = store.voices

    /**
     * Score [detected] speakers (label → embedding) against profiles of the active [model].
     * Returns a label → confident match map; labels with no clean, free match are omitted.
     */
    fun assign(
        detected: Map<String, FloatArray>,
        library: List<VoiceProfile> = profiles.value,
    ): Map<String, VoiceMatch> {
        // Embeddings from different models aren't comparable, so other-model profiles are
        // excluded.
        val pool = library.filter { it.model == model }
        if (pool.isEmpty() || detected.isEmpty()) return emptyMap()

        // Score every speaker against every profile.
        val scored = mutableListOf<Triple<String, VoiceProfile, Float>>() // label, profile, score
        for ((label, emb) in detected) {
            // The pool is non-empty here, so first() cannot throw.
            val ranked = pool.map { it to cosine(emb, it.embedding) }.sortedByDescending { it.second }
            val best = ranked.first()
            if (best.second < MIN_SIMILARITY) continue // unknown speaker
            // With a single profile the runner-up is -1, the minimum cosine, so any best score at
            // or above the floor clears the margin.
            val runnerUp = ranked.getOrNull(1)?.second ?: -1f
            // Example: best 0.72 and runner-up 0.69 differ by 0.03, less than 0.05, so the speaker
            // is skipped.
            if (best.second - runnerUp < MIN_MARGIN) continue // ambiguous — don't guess a person
            scored += Triple(label, best.first, best.second)
        }

        // Exclusivity: at most one speaker per profile in this meeting; highest score keeps it.
        val result = mutableMapOf<String, VoiceMatch>()
        val claimed = LinkedHashSet<String>()
        // Only each label's best profile is in [scored], so a label that loses its profile gets no
        // match rather than its second choice.
        for ((label, profile, score) in scored.sortedByDescending { it.third }) {
            if (label in result || profile.id in claimed) continue
            result[label] = VoiceMatch(profile, score)
            claimed += profile.id
        }
        return result
    }

    /** Enroll a named speaker from an embedding and write it into the library. */
    suspend fun enroll(name: String, embedding: FloatArray): VoiceProfile {
        val clean = name.trim()
        require(clean.isNotEmpty()) { "A name is required" }
        // Stored vectors are unit length; [cosine] does not rely on this.
        val vector = normalize(embedding)
        var stored: VoiceProfile? = null
        store.update { lib ->
            val profile = VoiceProfile(id = UUID.randomUUID().toString(), name = clean, embedding = vector.toList(), model = model, updatedAt = clock.now())
            // Captured so the profile built inside the update block can be returned.
            stored = profile
            lib + profile
        }
        // Throws if update returns without running the block.
        return stored!!
    }

    /** Replaces the saved voices with [transform] of them. */
    suspend fun update(transform: (List<VoiceProfile>) -> List<VoiceProfile>) = store.update(transform)

    /** Forgets the saved voice [id]; the write runs in the background. */
    fun delete(id: String): Job = scope.launch { store.update { lib -> lib.filterNot { it.id == id } } }

    /**
     * Merges profiles saved more than once for one name and model (each [enroll] adds a profile) into
     * the first of them: the embedding is the sample-weighted mean, the samples add up. Runs in the
     * background.
     */
    fun enqueueMissingMerges(): Job = scope.launch {
        store.update { lib ->
            lib.groupBy { it.name.lowercase() to it.model }.values.map { same ->
                if (same.size == 1) return@map same.first()
                val size = same.first().embedding.size
                val sum = FloatArray(size)
                for (p in same) if (p.embedding.size == size) p.embedding.forEachIndexed { i, x -> sum[i] += x * p.samples }
                same.first().copy(
                    embedding = normalize(sum).toList(),
                    samples = same.sumOf { it.samples },
                    updatedAt = same.maxOf { it.updatedAt },
                )
            }
        }
    }

    /** Profiles enrolled under a different model, which can't be compared with current embeddings. */
    val outdated: List<VoiceProfile>
        get() = profiles.value.filter { it.model != model }

    companion object {
        private const val MIN_SIMILARITY = 0.60f
        private const val MIN_MARGIN = 0.05f

        /** Cosine similarity; returns -1 on a length mismatch or a zero vector. */
        fun cosine(a: FloatArray, b: List<Float>): Float {
            // -1 is below [MIN_SIMILARITY], so mismatched or empty vectors never match.
            if (a.size != b.size || a.isEmpty()) return -1f
            var dot = 0.0
            var na = 0.0
            var nb = 0.0
            for (i in a.indices) {
                // Products are computed in Float; only the sums accumulate in Double.
                dot += (a[i] * b[i]).toDouble()
                na += (a[i] * a[i]).toDouble()
                nb += (b[i] * b[i]).toDouble()
            }
            if (na == 0.0 || nb == 0.0) return -1f
            return (dot / (sqrt(na) * sqrt(nb))).toFloat()
        }

        /** L2-normalize so library vectors are comparable by dot product. */
        fun normalize(v: FloatArray): FloatArray {
            var norm = 0.0
            for (x in v) norm += (x * x).toDouble()
            val n = sqrt(norm).toFloat()
            // A zero vector is kept as-is, and [cosine] scores it -1.
            if (n == 0f) return v.copyOf()
            return FloatArray(v.size) { v[it] / n }
        }
    }
}
