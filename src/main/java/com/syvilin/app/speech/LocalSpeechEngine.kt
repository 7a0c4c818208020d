package com.syvilin.app.speech

import android.os.SystemClock
import com.k2fsa.sherpa.onnx.FastClusteringConfig
import com.k2fsa.sherpa.onnx.OfflineModelConfig
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.OfflineSenseVoiceModelConfig
import com.k2fsa.sherpa.onnx.OfflineSpeakerDiarization
import com.k2fsa.sherpa.onnx.OfflineSpeakerDiarizationConfig
import com.k2fsa.sherpa.onnx.OfflineSpeakerSegmentationModelConfig
import com.k2fsa.sherpa.onnx.OfflineSpeakerSegmentationPyannoteModelConfig
import com.k2fsa.sherpa.onnx.OfflineTransducerModelConfig
import com.k2fsa.sherpa.onnx.OfflineWhisperModelConfig
import com.k2fsa.sherpa.onnx.SileroVadModelConfig
import com.k2fsa.sherpa.onnx.SpeakerEmbeddingExtractor
import com.k2fsa.sherpa.onnx.SpeakerEmbeddingExtractorConfig
import com.k2fsa.sherpa.onnx.Vad
import com.k2fsa.sherpa.onnx.VadModelConfig
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.importing.AudioDecoder
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.stt.DiarizedBlock
import com.syvilin.core.ai.stt.RawSegment
import com.syvilin.core.ai.stt.SpeakerTurn
import com.syvilin.core.ai.stt.SttClient
import com.syvilin.core.ai.stt.SttResult
import com.syvilin.core.ai.stt.mergeWithVoices
import com.syvilin.core.model.WordTiming
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/**
 * On-device speech recognition and speaker diarization with sherpa-onnx:
 *
 *  - Transcription runs offline Whisper, Parakeet (NeMo transducer) or
 *    SenseVoice models on decoded 16 kHz PCM. Token timestamps are rebuilt
 *    into word timings, and Parakeet takes the user's glossary as hotwords.
 *  - Speaker turns come from offline speaker diarization (pyannote
 *    segmentation plus a speaker-embedding model) over the decoded PCM.
 *
 * Everything runs on the device with downloaded models. [maxUploadBytes] is
 * unlimited and transcription results are not diarized.
 */
class LocalSpeechEngine(
    private val models: ModelManager,
    private val settings: () -> AppSettings,
) : SttClient {
    /**
     * Recomputed on every read, so a settings change takes effect without rebuilding the engine.
     */
    override val config: ProviderConfig get() = settings().configFor(ProviderId.LOCAL, null)

    /** The model the user selected if it is downloaded, otherwise the first downloaded one. */
    fun selectedModel(): LocalModel? {
        // A selected model that is not yet downloaded falls back to the first ready one; null only
        // when none is ready.
        val selected = ModelCatalog.asrModels.find { it.id == settings().localAsrModel }
        return if (selected != null && models.isReady(selected)) selected
        else models.readyAsrModels().firstOrNull()
    }

    private var recognizer: OfflineRecognizer? = null
    private var recognizerKey: String? = null

    /** Guards the recognizer across transcriptions and [unload]. */
    private val lock = Mutex()

    /** Serializes use of the native diarization and embedding objects. */
    private val diarizationLock = Mutex()

    /**
     * Returns "" for non-Parakeet models or when no term survives, and transcribe then decodes
     * without biasing. For example, "GPT -> Gee Pee Tee: acronym" yields "Gee Pee Tee". Terms are
     * joined with "/", duplicates removed and capped at 200.
     */
    private fun hotwords(model: LocalModel): String {
        if (model.family != AsrFamily.PARAKEET) return ""
        val glossary = settings().glossary
        // Each glossary line contributes its term: the part after any arrow,
        // cut at the first separator. Every word keeps only letters, digits,
        // marks and name punctuation; terms of more than 6 words are dropped.
        fun token(word: String): String? =
            word.filter { char ->
                char.isLetterOrDigit() ||
                    char in "'’-.&" ||
                    Character.getType(char).toByte().let { type ->
                        type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
                    }
            }.trim { it in "'’-.&" }.take(40).ifEmpty { null }
        val terms = glossary.lines().mapNotNull { raw ->
            val source = raw.split("→", "->", "=>").last()
            val name = source.split(" — ", " – ", " - ", ":", "(", "=", ";", ",", "\t").first()
            // Splitting a name with leading whitespace gives an empty first word, which token()
            // turns into null and drops.
            val words = name.split(Regex("\\s+")).mapNotNull(::token)
            if (words.isEmpty() || words.size > 6) null else words.joinToString(" ")
        }
        return terms.distinct().take(200).joinToString("/")
    }

    private fun ensureRecognizer(model: LocalModel, language: String?, hotwords: Boolean): OfflineRecognizer {
        // An unset language normalizes to the empty code. The hotword flag is
        // part of the key because biased decoding uses a different configuration.
        val normalizedLanguage = language?.trim()?.lowercase().orEmpty()
        val glossarySensitive = hotwords && model.family == AsrFamily.PARAKEET
        val key = "${model.id}|$normalizedLanguage|$glossarySensitive"
        // Only model, language and whether hotwords exist are in the key. The hotword text itself
        // goes to each stream, so editing the glossary does not rebuild the recognizer.
        recognizer?.let { if (recognizerKey == key) return it }
        // The old recognizer is released and cleared before the new one is built, so a failed load
        // leaves no released object cached.
        recognizer?.release()
        recognizer = null
        val recognizerModelName = model.name
        val modelConfig = when (model.family) {
            AsrFamily.WHISPER -> OfflineModelConfig(
                whisper = OfflineWhisperModelConfig(
                    encoder = models.file(model, "encoder.int8.onnx").absolutePath,
                    decoder = models.file(model, "decoder.int8.onnx").absolutePath,
                    language = if (model.englishOnly) "en" else normalizedLanguage,
                    task = "transcribe",
                ),
                tokens = models.file(model, "tokens.txt").absolutePath,
                numThreads = threads,
                modelType = "whisper",
            )
            AsrFamily.PARAKEET -> OfflineModelConfig(
                transducer = OfflineTransducerModelConfig(
                    encoder = models.file(model, "encoder.int8.onnx").absolutePath,
                    decoder = models.file(model, "decoder.int8.onnx").absolutePath,
                    joiner = models.file(model, "joiner.int8.onnx").absolutePath,
                ),
                tokens = models.file(model, "tokens.txt").absolutePath,
                numThreads = threads,
                modelType = "nemo_transducer",
                // Contextual biasing reads bpe.vocab, which is derived from
                // tokens.txt and cached beside it, only when the user has a
                // glossary.
                modelingUnit = if (glossarySensitive) "bpe" else "",
                bpeVocab = if (glossarySensitive) {
                    // tokens.txt lines are "<piece> <id>"; bpe.vocab stores
                    // each as "<piece>\t<-id>".
                    val tokens = models.file(model, "tokens.txt")
                    val vocab = File(models.dir(model), "bpe.vocab")
                    // Rebuild when missing or older than tokens.txt.
                    if (!vocab.isFile || vocab.lastModified() < tokens.lastModified()) {
                        // Written under a temporary name and then renamed, so an interrupted write
                        // never leaves a partial bpe.vocab that the timestamp check would accept.
                        val tmp = File(vocab.path + ".tmp")
                        val text = tokens.readText()
                        val out = StringBuilder()
                        text.lineSequence().forEach { line ->
                            val trimmed = line.trimEnd()
                            // Splits at the last space, so a line whose piece ends in a space
                            // still parses. With sep > 0 the piece is never empty.
                            val sep = trimmed.lastIndexOf(' ')
                            val idText = if (sep > 0) trimmed.substring(sep + 1).trim() else null
                            val id = idText?.toIntOrNull()
                            if (id != null) {
                                // For example, "▁the 42" becomes "▁the\t-42". Lines without a
                                // numeric last field are left out.
                                out.append(trimmed, 0, sep).append('\t').append(-id).append('\n')
                            }
                        }
                        tmp.writeText(out.toString())
                        if (!tmp.renameTo(vocab)) {
                            throw AiException("Could not prepare the glossary for $recognizerModelName")
                        }
                    }
                    vocab.absolutePath
                } else {
                    ""
                },
            )
            AsrFamily.SENSE_VOICE -> OfflineModelConfig(
                senseVoice = OfflineSenseVoiceModelConfig(
                    model = models.file(model, "model.int8.onnx").absolutePath,
                    language = normalizedLanguage,
                    useInverseTextNormalization = true,
                ),
                tokens = models.file(model, "tokens.txt").absolutePath,
                numThreads = threads,
            )
            null -> throw AiException("$recognizerModelName is not a speech recognition model")
        }
        // Beam search and the hotword score are used only for Parakeet with a non-empty glossary.
        // Every other case uses the library defaults.
        val config = if (glossarySensitive) {
            // modified_beam_search is what applies the hotwords.
            OfflineRecognizerConfig(
                modelConfig = modelConfig,
                decodingMethod = "modified_beam_search",
                maxActivePaths = 4,
                hotwordsScore = 2.0f,
            )
        } else {
            OfflineRecognizerConfig(modelConfig = modelConfig)
        }
        // Native construction reports missing files or unsupported models as
        // exceptions; turn them into one actionable error.
        val created = try {
            OfflineRecognizer(null, config)
        } catch (exception: Exception) {
            throw AiException(
                "Could not load $recognizerModelName: ${exception.message}. " +
                    "Try deleting and downloading it again.",
                cause = exception,
            )
        }
        recognizer = created
        recognizerKey = key
        return created
    }

    /**
     * Decodes the recording into fixed 20 s windows of 16 kHz mono PCM and
     * hands each to [onWindow] with its start in samples. Used when the VAD
     * model is not downloaded.
     */
    private fun transcribeInWindows(file: File, onWindow: (startSample: Long, samples: FloatArray) -> Unit) {
        // 20 s × 16_000 samples/s = 320_000 samples.
        val window = FloatArray(320_000) // 20 s
        var filled = 0
        var windowStart = 0L
        AudioDecoder.decode(file) { decoded ->
            var cursor = 0
            while (cursor < decoded.size) {
                val taken = minOf(window.size - filled, decoded.size - cursor)
                System.arraycopy(decoded, cursor, window, filled, taken)
                filled += taken
                cursor += taken
                if (filled == window.size) {
                    // The window array is reused for the next 20 s, so each callback gets its own
                    // copy.
                    onWindow(windowStart, window.copyOf(filled))
                    // Start positions are in samples: the third window starts at 640_000, which is
                    // 40 s.
                    windowStart += window.size
                    filled = 0
                }
            }
        }
        // The last window is usually shorter than 20 s.
        if (filled > 0) onWindow(windowStart, window.copyOf(filled))
    }

    /**
     * VAD path: Silero VAD splits the decoded audio into speech segments,
     * each handed to [onWindow] with its start in samples, so silence is not
     * transcribed and windows do not cut through words.
     */
    private fun transcribeWithVad(file: File, onWindow: (startSample: Long, samples: FloatArray) -> Unit) {
        val vad = Vad(
            null,
            VadModelConfig(
                sileroVadModelConfig = SileroVadModelConfig(
                    model = models.file(ModelCatalog.vad, "silero_vad.onnx").absolutePath,
                    // 0.5 threshold, 0.4 s silence to split, 0.25 s minimum
                    // speech, segments capped at 20 s.
                    threshold = 0.5f,
                    minSilenceDuration = 0.4f,
                    minSpeechDuration = 0.25f,
                    windowSize = 512,
                    maxSpeechDuration = 20f,
                ),
                sampleRate = 16_000,
                numThreads = 1,
            ),
        )
        try {
            // acceptWaveform is fed whole 512-sample frames. The frame array is reused, and the
            // final partial frame is handled after decoding.
            val frame = FloatArray(512) // Silero's window size
            var filled = 0
            AudioDecoder.decode(file) { decoded ->
                var cursor = 0
                while (cursor < decoded.size) {
                    val taken = minOf(frame.size - filled, decoded.size - cursor)
                    System.arraycopy(decoded, cursor, frame, filled, taken)
                    filled += taken
                    cursor += taken
                    if (filled == frame.size) {
                        vad.acceptWaveform(frame)
                        while (!vad.empty()) {
                            val segment = vad.front()
                            // segment.start is a sample index, converted to ms by the caller.
                            onWindow(segment.start.toLong(), segment.samples)
                            vad.pop()
                        }
                        filled = 0
                    }
                }
            }
            if (filled > 0) vad.acceptWaveform(frame.copyOf(filled))
            // flush emits the speech segment that is still open when the audio ends; without it
            // the last words would be lost.
            vad.flush()
            while (!vad.empty()) {
                val segment = vad.front()
                onWindow(segment.start.toLong(), segment.samples)
                vad.pop()
            }
        } finally {
            // Released in finally, so a failing callback does not leak the native VAD.
            vad.release()
        }
    }

    override suspend fun transcribe(
        file: File,
        language: String?,
        durationMs: Long?,
        speakers: Int?,
    ): SttResult =
        withContext(Dispatchers.Default) {
            // The lock is held for the whole decode so unload() cannot release the recognizer
            // while a stream is using it.
            lock.withLock {
            val model = selectedModel()
                ?: throw AiException("Download an on-device speech model in Settings → On-device speech first.")
            val hotwords = hotwords(model)
            val recognizer = ensureRecognizer(model, language, hotwords.isNotEmpty())

            val segments = mutableListOf<RawSegment>()
            val started = SystemClock.elapsedRealtime()
            fun recognize(startSample: Long, samples: FloatArray) {
                // Windows shorter than 250 ms are skipped.
                if (samples.size < 4_000) return
                val stream = if (hotwords.isEmpty()) {
                    recognizer.createStream()
                } else {
                    recognizer.createStream(hotwords)
                }
                try {
                    stream.acceptWaveform(samples, 16_000)
                    recognizer.decode(stream)
                    val result = recognizer.getResult(stream)
                    // Drop results that are only a bracketed annotation such
                    // as "[Music]" or "(applause)".
                    val cleaned = result.text.trim().let { text ->
                        if (text.matches(Regex("""^[\[(][^\])]*[\])]$"""))) "" else text
                    }
                    if (cleaned.isNotEmpty()) {
                        // For example, startSample 320_000 gives 20_000 ms.
                        val startMs = 1000 * startSample / 16_000
                        // The Long multiply keeps large windows from overflowing Int. 320_000
                        // samples gives 20_000 ms.
                        val windowMs = samples.size * 1000L / 16_000
                        val timings = wordTimings(result.tokens, result.timestamps, startMs)
                        // Attach word timings only when they rebuild exactly
                        // the final text.
                        val attached = timings?.takeIf {
                            // Pieces carry their own leading spaces, so they are joined with "",
                            // and trim drops the space before the first word.
                            it.joinToString("") { timing -> timing.text }.trim() == cleaned
                        }
                        segments += RawSegment(
                            startMs = startMs,
                            endMs = startMs + windowMs,
                            text = cleaned,
                            words = attached,
                        )
                    }
                } finally {
                    stream.release()
                }
            }
            if (models.isReady(ModelCatalog.vad)) {
                transcribeWithVad(file, ::recognize)
            } else {
                // Without the VAD model, fall back to fixed windows.
                transcribeInWindows(file, ::recognize)
            }
            AppLog.i(
                "SyviLin",
                "${model.id}: transcribed ${file.name} (${(segments.lastOrNull()?.endMs ?: 0) / 1000}s of speech) " +
                    "in ${SystemClock.elapsedRealtime() - started} ms",
            )
            // Always undiarized. Speaker turns come separately from diarize().
            SttResult(segments, diarized = false)
            }
        }

    /** A [FloatArray] accumulator that doubles its capacity as it grows, so
     * appending stays linear. [data] may be longer than [size]. */
    class FloatArrayBuilder {
        var size = 0
            private set
        var data = FloatArray(160_000) // 10 s at 16 kHz
            private set

        /** Appends [source] from index [start] up to, not including, [end]. */
        fun append(start: Int, end: Int, source: FloatArray) {
            val count = end - start
            if (count <= 0) return
            // Grows to double the capacity or to the exact need, whichever is larger. With data
            // 160_000, size 150_000 and count 400_000, the new capacity is 550_000.
            if (size + count > data.size) data = data.copyOf(maxOf(data.size * 2, size + count))
            System.arraycopy(source, start, data, size, count)
            size += count
        }
    }

    /** Diarizes [audio] in bounded blocks of at most ten minutes each and
     * merges their speakers. [onProgress] receives 0..1 as blocks are
     * processed. One [Diarizer] serves all blocks and is released at the end. */
    suspend fun diarize(
        audio: File,
        speakers: Int? = null,
        onProgress: (Float) -> Unit = {},
    ): List<SpeakerTurn> = diarizationLock.withLock {
        // Missing diarization models yield no turns rather than an error.
        if (!models.diarizationReady) return@withLock emptyList()

        // Split the estimated length into equal blocks, each padded by one
        // second so rounded duration metadata does not leave a tiny last block.
        val estimatedSamples = AudioDecoder.estimateSamples(audio)
        // Example: 25 min gives 24_000_000 samples; with 9_600_000 per block that is 3 blocks of
        // 8_000_000 + 16_000 = 8_016_000 samples. Without an estimate there is one nominal block
        // of ten minutes.
        val chunkCount = estimatedSamples
            ?.let { samples -> maxOf(1, ((samples + diarizationChunkSamples - 1) / diarizationChunkSamples).toInt()) }
            ?: 1
        val chunkSamples = estimatedSamples
            ?.let { (((it + chunkCount - 1) / chunkCount).toInt() + 16_000) }
            ?: diarizationChunkSamples
        AppLog.i(
            "SyviLin",
            "Diarizing ${audio.name} in $chunkCount block(s) (speakers=${speakers ?: "auto"})",
        )
        val started = SystemClock.elapsedRealtime()
        val blocks = mutableListOf<DiarizedBlock>()
        val diarizer = Diarizer(this@LocalSpeechEngine)
        val embeddingExtractor = diarizer.extractor
        val nativeDiarizer = diarizer.diarizer
        try {
            var consumedSamples = 0L
            // Sized once and refilled for every block.
            val buffer = FloatArray(chunkSamples)
            var filled = 0
            fun process(block: FloatArray) {
                val index = blocks.size
                // An unknown or low estimate can produce more blocks than chunkCount, hence the
                // clamp to 1.
                onProgress((index.toFloat() / chunkCount).coerceAtMost(1f))
                // consumedSamples is advanced only after the block, so the offset is this block's
                // own start. 9_600_000 samples gives 600_000 ms.
                blocks += diarizer.block(block, consumedSamples * 1000 / 16_000) { fraction ->
                    onProgress(((index + fraction) / chunkCount).coerceAtMost(1f))
                }
                consumedSamples += block.size
            }
            // Decode straight into the block buffer.
            AudioDecoder.decode(audio) { decoded ->
                var cursor = 0
                while (cursor < decoded.size) {
                    val taken = minOf(buffer.size - filled, decoded.size - cursor)
                    System.arraycopy(decoded, cursor, buffer, filled, taken)
                    filled += taken
                    cursor += taken
                    if (filled == buffer.size) {
                        // The buffer is refilled only after block() returns. The turns and
                        // embeddings it keeps do not reference the buffer.
                        process(buffer)
                        filled = 0
                    }
                }
            }
            // Trimmed so the last block does not include stale samples from the previous one.
            if (filled > 0) process(buffer.copyOf(filled))
        } catch (exception: OutOfMemoryError) {
            throw AiException("This phone ran out of memory detecting speakers in this recording.", cause = exception)
        } finally {
            nativeDiarizer.release()
            embeddingExtractor.release()
        }
        // The requested speaker count is applied only when blocks are merged; each block clusters
        // with an automatic count.
        val turns = mergeWithVoices(blocks, speakers).turns
        AppLog.i(
            "SyviLin",
            "Diarization found ${turns.map { it.speaker }.distinct().size} speakers in " +
                "${SystemClock.elapsedRealtime() - started} ms",
        )
        turns
    }

    /** Diarizes the existing 16 kHz segment files in [audio] as one block
     * whose timestamps start at [offsetMs]. Returns null when the diarization
     * models are missing, and an empty block for less than a second of audio. */
    suspend fun diarizeBlock(audio: List<File>, offsetMs: Long): DiarizedBlock? = withContext(Dispatchers.Default) {
        diarizationLock.withLock {
            if (!models.diarizationReady) return@withLock null
            // Decode the segments straight into one buffer.
            val blockBuffer = LocalSpeechEngine.FloatArrayBuilder()
            // Missing files are skipped and the rest are concatenated in list order.
            audio.filter { it.exists() }.forEach { file -> AudioDecoder.decode(file) { blockBuffer.append(0, it.size, it) } }
            // Under one second (16_000 samples) returns an empty block without loading any models.
            if (blockBuffer.size < 16_000) return@withLock DiarizedBlock(emptyList(), emptyMap())
            val diarizer = Diarizer(this@LocalSpeechEngine)
            val embeddingExtractor = diarizer.extractor
            val nativeDiarizer = diarizer.diarizer
            try {
                // data can be longer than size, so only the filled part is passed.
                val block = blockBuffer.data.copyOf(blockBuffer.size)
                diarizer.block(block, offsetMs) { _ -> }
            } catch (exception: OutOfMemoryError) {
                throw AiException("This phone ran out of memory detecting speakers.", cause = exception)
            } finally {
                nativeDiarizer.release()
                embeddingExtractor.release()
            }
        }
    }

    /**
     * Embeds the time [spans] (in ms) of one [audio] file per name, in a
     * single decode pass. Names with less than a second of audio are omitted.
     */
    suspend fun embed(spans: Map<String, List<LongRange>>, audio: File): Map<String, FloatArray> = withContext(Dispatchers.Default) {
        diarizationLock.withLock {
            // No embedding model or no spans yields an empty map.
            if (!models.isReady(ModelCatalog.embedding) || spans.isEmpty()) return@withLock emptyMap()
            // Spans as sample ranges, sorted by start.
            val spanList = spans.flatMap { (name, ranges) ->
                ranges.map { Triple(it.first * 16_000L / 1000, it.last * 16_000L / 1000, name) }
            }.sortedBy { it.first }
            val buffers = spans.keys.associateWith { LocalSpeechEngine.FloatArrayBuilder() }
            var position = 0L
            AudioDecoder.decode(audio) { packet ->
                val end = position + packet.size
                for ((startSample, endSample, name) in spanList) {
                    // Only spans overlapping this packet are copied, clipped to its bounds. With
                    // position 16_000, a packet of 8_000 and the span 20_000..30_000, indices
                    // 4_000 to 8_000 are copied now and the rest from the next packet.
                    if (endSample <= position || startSample >= end) continue
                    val from = (startSample - position).toInt().coerceIn(0, packet.size)
                    val to = (endSample - position).toInt().coerceIn(from, packet.size)
                    buffers.getValue(name).append(from, to, packet)
                }
                position = end
            }
            val extractor = SpeakerEmbeddingExtractor(null, SpeakerEmbeddingExtractorConfig(models.file(ModelCatalog.embedding, ".onnx").absolutePath, threads))
            try {
                buffers.mapNotNull { (name, buffer) ->
                    if (buffer.size < 16_000) return@mapNotNull null
                    val stream = extractor.createStream()
                    try {
                        stream.acceptWaveform(buffer.data.copyOf(buffer.size), 16_000)
                        stream.inputFinished()
                        // A stream the extractor does not report as ready leaves the name out.
                        if (!extractor.isReady(stream)) null else name to extractor.compute(stream)
                    } finally {
                        stream.release()
                    }
                }.toMap()
            } finally {
                extractor.release()
            }
        }
    }

    /**
     * The sherpa-onnx diarization pipeline: pyannote segmentation plus a
     * speaker-embedding extractor. The caller releases [diarizer] and
     * [extractor] when done.
     */
    private class Diarizer(engine: LocalSpeechEngine) {
        private val embeddingConfig = SpeakerEmbeddingExtractorConfig(
            model = engine.models.file(ModelCatalog.embedding, ".onnx").absolutePath,
            numThreads = engine.threads,
        )

        /**
         * The segmentation model and the embedding extractor share the thread count.
         */
        val diarizer = OfflineSpeakerDiarization(
            null,
            OfflineSpeakerDiarizationConfig(
                segmentation = OfflineSpeakerSegmentationModelConfig(
                    pyannote = OfflineSpeakerSegmentationPyannoteModelConfig(
                        model = engine.models.file(ModelCatalog.segmentation, "model.int8.onnx").absolutePath,
                    ),
                    numThreads = engine.threads,
                ),
                embedding = embeddingConfig,
                // Auto speaker count (-1): the threshold decides how many people.
                clustering = FastClusteringConfig(numClusters = -1, threshold = 0.5f),
                minDurationOn = 0.30f,
                minDurationOff = 0.50f,
            ),
        )

        /**
         * Uses the same embedding config as the diarizer but is a separate native object; the
         * caller must release both.
         */
        val extractor = SpeakerEmbeddingExtractor(null, embeddingConfig)

        /**
         * Diarizes one [block] whose timestamps start at [offsetMs] and
         * computes an embedding per voice from its speech. [onProgress]
         * receives 0..1. Voices with less than a second of speech get no
         * embedding.
         */
        fun block(
            block: FloatArray,
            offsetMs: Long,
            onProgress: (Float) -> Unit,
        ): DiarizedBlock {
            val started = SystemClock.elapsedRealtime()
            // The total > 0 guard prevents division by zero.
            val callback = DiarizationCallback { processed, total ->
                if (total > 0) onProgress(processed.toFloat() / total)
            }
            val segments = diarizer.processWithCallback(block, callback)
            val result = DiarizedBlock(
                turns = segments.map { segment ->
                    SpeakerTurn(
                        startMs = offsetMs + (segment.start * 1000f).toLong(),
                        endMs = offsetMs + (segment.end * 1000f).toLong(),
                        speaker = segment.speaker.toString(),
                    )
                },
                voices = segments.groupBy { it.speaker }.mapNotNull { (speaker, turns) ->
                    // Concatenate the speaker's own speech in time order,
                    // stopping once the clip reaches 30 s.
                    val clip = FloatArrayBuilder()
                    for (turn in turns.sortedBy { it.start }) {
                        // 480_000 samples = 30 s. The check runs before appending, so the last
                        // turn can take the clip past 30 s.
                        if (clip.size >= 480_000) break
                        // Seconds to a sample index, clamped to the block so rounding cannot read
                        // past its end.
                        val from = (turn.start * 16_000f).toInt().coerceIn(0, block.size)
                        val to = (turn.end * 16_000f).toInt().coerceIn(from, block.size)
                        clip.append(from, to, block)
                    }
                    // At least one second is needed for an embedding.
                    val embedding = if (clip.size >= 16_000) {
                        val stream = extractor.createStream()
                        try {
                            stream.acceptWaveform(clip.data.copyOf(clip.size), 16_000)
                            stream.inputFinished()
                            if (extractor.isReady(stream)) extractor.compute(stream) else null
                        } finally {
                            stream.release()
                        }
                    } else null
                    embedding?.let {
                        // The weight is the voice's total speaking time in seconds across all its
                        // turns, not just the clipped part.
                        speaker.toString() to DiarizedBlock.Voice(it, turns.sumOf { t -> (t.end - t.start).toDouble() })
                    }
                }.toMap(),
            )
            AppLog.i(
                "SyviLin",
                "Diarized ${block.size / 16_000}s from ${offsetMs / 1000}s: " +
                    "${result.voices.size} voices, ${result.turns.size} turns in " +
                    "${SystemClock.elapsedRealtime() - started} ms",
            )
            return result
        }
    }

    private class DiarizationCallback(
        private val report: (processed: Int, total: Int) -> Unit,
    ) : (Int, Int, Long) -> Int {
        override fun invoke(processed: Int, total: Int, numRows: Long): Int {
            // Exceptions from the progress report are swallowed so they never reach native code.
            // It always returns 0.
            runCatching { report(processed, total) }
            return 0
        }
    }

    /** Groups token timestamps into word timings. Returns null when there are
     * no tokens or tokens and timestamps don't line up. */
    private fun wordTimings(tokens: Array<String>, starts: FloatArray, offsetMs: Long): List<WordTiming>? {
        // Mismatched arrays return null, and the segment then gets no word timings.
        if (tokens.isEmpty() || tokens.size != starts.size) return null
        val unspacedScripts = setOf(
            Character.UnicodeScript.HAN,
            Character.UnicodeScript.HIRAGANA,
            Character.UnicodeScript.KATAKANA,
            Character.UnicodeScript.HANGUL,
        )
        val words = mutableListOf<WordTiming>()
        val current = StringBuilder()
        var currentStartMs = 0L
        tokens.indices.forEach { index ->
            val piece = tokens[index].replace('▁', ' ')
            if (piece.isEmpty()) return@forEach
            // A new word starts at a space or next to a CJK character.
            val startsWord = current.isNotEmpty() &&
                (piece.first().isWhitespace() || Character.UnicodeScript.of(piece.first().code) in unspacedScripts ||
                    Character.UnicodeScript.of(current[current.lastIndex].code) in unspacedScripts)
            if (startsWord) {
                words += WordTiming(currentStartMs, current.toString())
                current.setLength(0)
            }
            // A word's time is the timestamp of its first token.
            if (current.isEmpty()) currentStartMs = offsetMs + (starts[index] * 1000).toLong()
            current.append(piece)
        }
        if (current.isNotEmpty()) words += WordTiming(currentStartMs, current.toString())
        return words.takeIf { it.isNotEmpty() }
    }

    /**
     * Between 1 and 4 threads, whatever the core count.
     */
    private val threads = Runtime.getRuntime().availableProcessors().coerceIn(1, 4)

    /** This engine as the pipeline's diarizer, or null while the speaker models are not downloaded. */
    fun diarizerOrNull(): LocalSpeechEngine? = takeIf { models.diarizationReady }

    /** Releases the loaded recognizer. */
    suspend fun unload() = lock.withLock {
        recognizer?.release()
        recognizer = null
        recognizerKey = null
    }

    /**
     * Local files have no upload limit.
     */
    override val maxUploadBytes: Long get() = Long.MAX_VALUE

    /**
     * transcribe never returns speakers. Diarization goes through diarize() instead.
     */
    override val supportsDiarization: Boolean get() = false

    private companion object {
        /** Ten minutes of 16 kHz audio per diarization block. */
        const val diarizationChunkSamples = 10 * 60 * 16_000
    }
}
