// Stand-in for the sherpa-onnx Kotlin API (com.k2fsa.sherpa.onnx), which no registry serves and
// whose native library cannot be had here. Only the classes and members the app calls, with the
// same signatures. It loads no model and recognises no words: every answer is computed from the
// samples given. Speech is where the signal rises above silence, embeddings are the audio's own
// spectral shape, speakers are clusters of those embeddings, and the recognizer's text describes
// the sound it got (its length and level).
package com.k2fsa.sherpa.onnx

import android.content.res.AssetManager
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sqrt

// ---- recognizer ----

data class OfflineWhisperModelConfig(
    var encoder: String = "",
    var decoder: String = "",
    var language: String = "en",
    var task: String = "transcribe",
)

data class OfflineTransducerModelConfig(var encoder: String = "", var decoder: String = "", var joiner: String = "")

data class OfflineSenseVoiceModelConfig(
    var model: String = "",
    var language: String = "",
    var useInverseTextNormalization: Boolean = true,
)

data class OfflineModelConfig(
    var transducer: OfflineTransducerModelConfig = OfflineTransducerModelConfig(),
    var whisper: OfflineWhisperModelConfig = OfflineWhisperModelConfig(),
    var senseVoice: OfflineSenseVoiceModelConfig = OfflineSenseVoiceModelConfig(),
    var tokens: String = "",
    var numThreads: Int = 1,
    var modelType: String = "",
    var modelingUnit: String = "",
    var bpeVocab: String = "",
)

data class OfflineRecognizerConfig(
    var modelConfig: OfflineModelConfig = OfflineModelConfig(),
    var decodingMethod: String = "greedy_search",
    var maxActivePaths: Int = 4,
    var hotwordsScore: Float = 1.5f,
)

class OfflineRecognizerResult(val text: String, val tokens: Array<String>, val timestamps: FloatArray)

class OfflineStream(internal val hotwords: String = "") {
    internal var samples = FloatArray(0)
    internal var sampleRate = 16_000
    internal var result = OfflineRecognizerResult("", emptyArray(), FloatArray(0))

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples
        this.sampleRate = sampleRate
    }

    fun release() {}
}

/** Describes each stream as "<seconds> seconds of sound at <level> dB", one timed token a word. */
class OfflineRecognizer(assetManager: AssetManager? = null, val config: OfflineRecognizerConfig) {
    fun createStream(): OfflineStream = OfflineStream()

    fun createStream(hotwords: String): OfflineStream = OfflineStream(hotwords)

    fun decode(stream: OfflineStream) {
        val rate = stream.sampleRate
        val frames = stream.samples.asList().chunked(rate / 100) { rms(it.toFloatArray()) }
        val voiced = frames.indices.filter { frames[it] > SILENCE }
        if (voiced.isEmpty()) {
            stream.result = OfflineRecognizerResult("", emptyArray(), FloatArray(0))
            return
        }
        val from = voiced.first() / 100f
        val seconds = (voiced.last() + 1) / 100f - from
        val db = 20 * log10(voiced.maxOf { frames[it] }.toDouble())
        val words = listOf("%.1f".format(seconds), "seconds", "of", "sound", "at", "%.0f".format(db), "dB")
        stream.result = OfflineRecognizerResult(
            text = words.joinToString(" "),
            tokens = words.map { "▁$it" }.toTypedArray(),
            timestamps = FloatArray(words.size) { from + seconds * it / words.size },
        )
    }

    fun getResult(stream: OfflineStream): OfflineRecognizerResult = stream.result

    fun release() {}
}

// ---- voice activity ----

data class SileroVadModelConfig(
    var model: String = "",
    var threshold: Float = 0.5f,
    var minSilenceDuration: Float = 0.25f,
    var minSpeechDuration: Float = 0.25f,
    var windowSize: Int = 512,
    var maxSpeechDuration: Float = 5.0f,
)

data class VadModelConfig(
    var sileroVadModelConfig: SileroVadModelConfig = SileroVadModelConfig(),
    var sampleRate: Int = 16_000,
    var numThreads: Int = 1,
)

/** [start] is the index of the first sample in the whole stream fed to the [Vad]. */
class SpeechSegment(val start: Int, val samples: FloatArray)

/**
 * Energy VAD: a window's speech probability is rms / (rms + [SILENCE]), 0.5 at -40 dBFS. A segment
 * opens on a window above the threshold and closes after minSilenceDuration below it (trailing
 * silence cut off) or at maxSpeechDuration; segments shorter than minSpeechDuration are dropped.
 */
class Vad(assetManager: AssetManager? = null, val config: VadModelConfig) {
    private val c = config.sileroVadModelConfig
    private val rate = config.sampleRate
    private val segments = ArrayDeque<SpeechSegment>()
    private var rest = FloatArray(0)
    private var position = 0
    private var open: MutableList<FloatArray>? = null
    private var openStart = 0
    private var silent = 0

    fun acceptWaveform(samples: FloatArray) {
        rest += samples
        var offset = 0
        while (rest.size - offset >= c.windowSize) {
            window(rest.copyOfRange(offset, offset + c.windowSize))
            offset += c.windowSize
        }
        rest = rest.copyOfRange(offset, rest.size)
    }

    private fun window(frame: FloatArray) {
        val level = rms(frame)
        val speech = level / (level + SILENCE) > c.threshold
        if (speech && open == null) {
            open = mutableListOf()
            openStart = position
        }
        position += frame.size
        val frames = open ?: return
        frames += frame
        silent = if (speech) 0 else silent + frame.size
        if (silent >= c.minSilenceDuration * rate || frames.sumOf { it.size } >= c.maxSpeechDuration * rate) close()
    }

    private fun close() {
        val frames = open ?: return
        val samples = FloatArray(frames.sumOf { it.size })
        frames.fold(0) { at, frame -> frame.copyInto(samples, at); at + frame.size }
        val kept = samples.copyOf(samples.size - silent)
        if (kept.size >= c.minSpeechDuration * rate) segments.addLast(SpeechSegment(openStart, kept))
        open = null
        silent = 0
    }

    fun empty(): Boolean = segments.isEmpty()

    fun front(): SpeechSegment = segments.first()

    fun pop() {
        segments.removeFirst()
    }

    fun flush() {
        if (rest.isNotEmpty()) window(rest)
        rest = FloatArray(0)
        close()
    }

    fun release() {}
}

// ---- speaker embeddings ----

data class SpeakerEmbeddingExtractorConfig(var model: String = "", var numThreads: Int = 1)

class OnlineStream {
    internal var samples = FloatArray(0)
    internal var sampleRate = 16_000
    internal var finished = false

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples
        this.sampleRate = sampleRate
    }

    fun inputFinished() {
        finished = true
    }

    fun release() {}
}

/**
 * The embedding is the audio's mean log spectrum over [BANDS] log-spaced frequencies (80 Hz to
 * 4 kHz) in 512-sample windows, centred and scaled to unit length, so similar voices give a cosine
 * similarity near 1.
 */
class SpeakerEmbeddingExtractor(assetManager: AssetManager? = null, val config: SpeakerEmbeddingExtractorConfig) {
    fun createStream(): OnlineStream = OnlineStream()

    fun isReady(stream: OnlineStream): Boolean = stream.finished && stream.samples.size >= 512

    fun compute(stream: OnlineStream): FloatArray = embedding(stream.samples, stream.sampleRate)

    fun release() {}
}

private const val BANDS = 32

internal fun embedding(samples: FloatArray, rate: Int): FloatArray {
    val sum = DoubleArray(BANDS)
    val frames = samples.size / 512
    for (f in 0 until frames) {
        for (b in 0 until BANDS) {
            val hz = 80.0 * (4000.0 / 80.0).pow(b / (BANDS - 1.0))
            // Goertzel power of one frequency in this window.
            val k = 2 * cos(2 * PI * hz / rate)
            var s1 = 0.0
            var s2 = 0.0
            for (i in f * 512 until (f + 1) * 512) {
                val s = samples[i] + k * s1 - s2
                s2 = s1
                s1 = s
            }
            sum[b] += ln(1e-9 + s1 * s1 + s2 * s2 - k * s1 * s2)
        }
    }
    val mean = sum.average()
    val centred = sum.map { it - mean }
    val norm = sqrt(centred.sumOf { it * it }).takeIf { it > 0 } ?: 1.0
    return FloatArray(BANDS) { (centred[it] / norm).toFloat() }
}

// ---- diarization ----

data class OfflineSpeakerSegmentationPyannoteModelConfig(var model: String = "")

data class OfflineSpeakerSegmentationModelConfig(
    var pyannote: OfflineSpeakerSegmentationPyannoteModelConfig = OfflineSpeakerSegmentationPyannoteModelConfig(),
    var numThreads: Int = 1,
)

data class FastClusteringConfig(var numClusters: Int = -1, var threshold: Float = 0.5f)

data class OfflineSpeakerDiarizationConfig(
    var segmentation: OfflineSpeakerSegmentationModelConfig = OfflineSpeakerSegmentationModelConfig(),
    var embedding: SpeakerEmbeddingExtractorConfig = SpeakerEmbeddingExtractorConfig(),
    var clustering: FastClusteringConfig = FastClusteringConfig(),
    var minDurationOn: Float = 0.2f,
    var minDurationOff: Float = 0.5f,
)

/** [start] and [end] are in seconds from the start of the samples diarized. */
class OfflineSpeakerDiarizationSegment(val start: Float, val end: Float, val speaker: Int)

/**
 * Segments are the stretches of sound (the [Vad] with minDurationOn / minDurationOff), speakers
 * come from agglomerative clustering of their embeddings: into numClusters when positive,
 * otherwise merging while the cosine distance of the closest pair is below the threshold.
 * Speakers are numbered by first appearance.
 */
class OfflineSpeakerDiarization(assetManager: AssetManager? = null, val config: OfflineSpeakerDiarizationConfig) {
    val sampleRate = 16_000

    fun processWithCallback(
        samples: FloatArray,
        callback: (numProcessedChunks: Int, numTotalChunks: Int, arg: Long) -> Int,
    ): Array<OfflineSpeakerDiarizationSegment> {
        val vad = Vad(
            null,
            VadModelConfig(
                SileroVadModelConfig(
                    minSilenceDuration = config.minDurationOff,
                    minSpeechDuration = config.minDurationOn,
                    maxSpeechDuration = 10f,
                ),
                sampleRate,
            ),
        )
        vad.acceptWaveform(samples)
        vad.flush()
        val found = buildList { while (!vad.empty()) add(vad.front()).also { vad.pop() } }
        val clusters = found.indices.map { mutableListOf(it) }.toMutableList()
        val vectors = found.mapIndexed { i, segment ->
            embedding(segment.samples, sampleRate).also { callback(i + 1, found.size, 0L) }
        }
        fun centroid(members: List<Int>) = FloatArray(BANDS) { b -> members.sumOf { vectors[it][b].toDouble() }.toFloat() }
        fun distance(a: List<Int>, b: List<Int>): Double {
            val x = centroid(a)
            val y = centroid(b)
            val dot = x.indices.sumOf { (x[it] * y[it]).toDouble() }
            val norms = sqrt(x.sumOf { (it * it).toDouble() } * y.sumOf { (it * it).toDouble() })
            return if (norms == 0.0) 1.0 else 1 - dot / norms
        }
        while (clusters.size > 1) {
            val (i, j) = clusters.indices.flatMap { a -> (a + 1 until clusters.size).map { a to it } }
                .minBy { (a, b) -> distance(clusters[a], clusters[b]) }
            val target = config.clustering.numClusters
            if (if (target > 0) clusters.size <= target else distance(clusters[i], clusters[j]) >= config.clustering.threshold) break
            clusters[i] += clusters.removeAt(j)
        }
        val speakerOf = IntArray(found.size)
        clusters.sortedBy { it.min() }.forEachIndexed { speaker, members -> members.forEach { speakerOf[it] = speaker } }
        return Array(found.size) { i ->
            val segment = found[i]
            OfflineSpeakerDiarizationSegment(
                start = segment.start.toFloat() / sampleRate,
                end = (segment.start + segment.samples.size).toFloat() / sampleRate,
                speaker = speakerOf[i],
            )
        }
    }

    fun release() {}
}

/** Below this RMS level (-40 dBFS) a window counts as silence. */
private const val SILENCE = 0.01f

private fun rms(samples: FloatArray): Float =
    if (samples.isEmpty()) 0f else sqrt(samples.fold(0.0) { acc, s -> acc + s * s } / samples.size).toFloat()
