/*
 * Turns text into a fixed-length vector by tokenizing it, looking up one matrix row per token id
 * and averaging those rows. load reads an optional config.json, tokenizer.json and a memory-mapped
 * model.safetensors, then builds the instance. embed runs the tokenizer's normalizers, splits
 * words, maps them to ids, caps the id count, pools the rows and can scale the result to unit
 * length. Ids may be redirected to other rows by a mapping table and scaled by per-id weights
 * before averaging.
 */
package com.syvilin.core.search

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * A static sentence embedder: a token-embedding matrix plus mean pooling.
 * Loads a model directory (`config.json`, `tokenizer.json`, `model.safetensors`).
 */
class StaticEmbeddingModel(
    override val id: String,
    private val tokenizer: WordPieceTokenizer,
    private val vectors: Tensor,
    private val weights: FloatArray?,
    private val mapping: IntArray?,
    private val normalize: Boolean,
    private val maxLength: Int?,
) : TextEmbedder {

    /**
     * Width of the embeddings matrix, whose shape is rows by columns; every vector that embed
     * returns has this length.
     */
    override val dimensions: Int = vectors.shape[1]

    override fun embed(text: String): FloatArray {
        var normalized = text
        // Normalizers run in list order, each taking the previous one's output.
        for (normalizer in tokenizer.normalizers) normalized = normalizer(normalized)

        // Split into words on whitespace and, if enabled, around punctuation.
        val words = ArrayList<String>()
        // Collects the code points of the current word and is cleared at each separator; with
        // punctuation splitting, "hi, you" gives "hi", ",", "you".
        val word = StringBuilder()
        var offset = 0
        while (offset < normalized.length) {
            val codePoint = normalized.codePointAt(offset)
            // Advancing by charCount keeps surrogate pairs together as one code point.
            offset += Character.charCount(codePoint)
            if (WordPieceTokenizer.isWhitespace(codePoint)) {
                if (word.isNotEmpty()) words.add(word.toString())
                word.setLength(0)
            } else if (tokenizer.splitPunctuation && isPunctuation(codePoint)) {
                if (word.isNotEmpty()) words.add(word.toString())
                word.setLength(0)
                words.add(String(Character.toChars(codePoint)))
            } else {
                word.appendCodePoint(codePoint)
            }
        }
        // The last word has no trailing separator, so it is flushed here.
        if (word.isNotEmpty()) words.add(word.toString())
        word.setLength(0)

        // Map words to vocabulary ids; WordPiece uses greedy longest-match sub-words.
        val unk = tokenizer.unkId
        val ids = ArrayList<Int>()
        words@ for (token in words) {
            val prefix = tokenizer.prefix
            // With no sub-word prefix the whole word is looked up; an unknown word becomes the unk
            // id, or is dropped when there is no unk token.
            if (prefix == null) {
                (tokenizer.vocab[token] ?: unk)?.let { ids.add(it) }
                continue
            }
            val codePoints = token.codePoints().toArray()
            // An overlong word becomes a single unk without any sub-word search.
            if (codePoints.size > tokenizer.maxCharsPerWord) {
                if (unk != null) ids.add(unk)
                continue
            }
            val pieces = ArrayList<Int>()
            var start = 0
            // Greedy longest match: from start, end shrinks until a vocabulary entry matches, and
            // non-initial pieces carry the prefix; "playing" with "play" and "##ing" yields "play"
            // at end 4, then "##ing".
            while (start < codePoints.size) {
                var end = codePoints.size
                var piece: Int? = null
                while (end > start) {
                    piece = tokenizer.vocab[(if (start > 0) prefix else "") + String(codePoints, start, end - start)]
                    if (piece != null) break
                    end--
                }
                // A position with no match turns the whole word into one unk, discarding pieces
                // already found, since they are only added after the loop.
                if (piece == null) {
                    if (unk != null) ids.add(unk)
                    continue@words
                }
                pieces.add(piece)
                start = end
            }
            ids.addAll(pieces)
        }

        // Keeps at most maxLength ids; a null maxLength means no cap.
        val sequence = maxLength?.let { cap -> if (ids.size > cap) ids.subList(0, cap) else ids } ?: ids
        val vector = FloatArray(dimensions)
        // Unk ids are left out of the average, so if every token is unknown or the text is empty
        // the vector stays all zeros.
        val counted = if (unk != null) sequence.filter { it != unk } else sequence
        if (counted.isNotEmpty()) {
            for (id in counted) {
                // Mapping turns a vocabulary id into a matrix row, while weights are indexed by
                // the id itself; the row is read row-major at row times width plus i.
                val row = if (mapping != null) mapping[id] else id
                val factor = weights?.get(id) ?: 1f
                for (i in 0 until dimensions) vector[i] += vectors.flat(row * vectors.shape[1] + i) * factor
            }
            // Dividing by the kept count gives the mean: two ids with rows 2 and 4 in one column
            // and weight 1 give 3.
            for (i in 0 until dimensions) vector[i] /= counted.size.toFloat()
        }
        if (normalize) {
            var norm = 0.0
            for (value in vector) norm += value * value
            // The tiny epsilon prevents division by zero, so a zero vector stays zero.
            val scale = sqrt(norm).toFloat() + 1e-32f
            for (i in 0 until dimensions) vector[i] /= scale
        }
        return vector
    }

    companion object {
        private val Json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }

        /**
         * The ASCII ranges cover every printable non-alphanumeric character, including symbols
         * such as '$' and '+' that Unicode does not class as punctuation.
         */
        private fun isPunctuation(codePoint: Int): Boolean =
            codePoint in 33..47 || codePoint in 58..64 || codePoint in 91..96 || codePoint in 123..126 ||
                when (Character.getType(codePoint)) {
                    Character.CONNECTOR_PUNCTUATION.toInt(), Character.DASH_PUNCTUATION.toInt(),
                    Character.START_PUNCTUATION.toInt(), Character.END_PUNCTUATION.toInt(),
                    Character.OTHER_PUNCTUATION.toInt(), Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
                    Character.FINAL_QUOTE_PUNCTUATION.toInt() -> true
                    else -> false
                }

        /** Loads a model directory. */
        fun load(paths: File, id: String): StaticEmbeddingModel {
            // A missing config.json acts as an empty object, so the defaults further down apply.
            val config = File(paths, "config.json").takeIf { it.exists() }
                ?.let { Json.parseToJsonElement(it.readText()).jsonObject }
                ?: JsonObject(emptyMap())
            val tokenizerJson = Json.parseToJsonElement(File(paths, "tokenizer.json").readText()).jsonObject
            val model = tokenizerJson["model"]?.jsonObject ?: throw IOException("The tokenizer has no model")
            val type = model["type"]?.jsonPrimitive?.contentOrNull
            val vocab = model["vocab"]?.jsonObject?.mapValues { (_, value) -> value.jsonPrimitive.long.toInt() }
                ?: throw IOException("The tokenizer has no vocabulary")
            // An absent unk_token and a JSON null both yield no unk token.
            val unkToken = model["unk_token"]?.takeIf { it !is JsonNull }?.jsonPrimitive?.contentOrNull
            // WordPiece defaults to prefix "##" and 100 characters per word; WordLevel has no
            // prefix and no length limit; any other type is rejected.
            val (prefix, maxCharacters) = when (type) {
                "WordPiece" -> (model["continuing_subword_prefix"]?.jsonPrimitive?.contentOrNull ?: "##") to
                    (model["max_input_chars_per_word"]?.jsonPrimitive?.intOrNull ?: 100)
                "WordLevel" -> null to Int.MAX_VALUE
                else -> throw IOException("Unsupported tokenizer model: $type")
            }
            val tokenizer = WordPieceTokenizer(
                vocab,
                unkToken,
                prefix,
                maxCharacters,
                WordPieceTokenizer.normalizers(tokenizerJson["normalizer"]),
                WordPieceTokenizer.splitsPunctuation(tokenizerJson["pre_tokenizer"]),
            )

            val channel = RandomAccessFile(File(paths, "model.safetensors"), "r").channel
            val buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size()).order(ByteOrder.LITTLE_ENDIAN)
            // A mapped buffer stays usable after its channel is closed.
            channel.close()
            // Layout: 8-byte little-endian header size, JSON header, then the raw tensor data.
            val headerSize = buffer.getLong(0)
            // The header length must be positive and fit in the file after its 8-byte length
            // prefix.
            if (headerSize <= 0L || headerSize > buffer.capacity() - 8) throw IOException("Not a safetensors file")
            val header = ByteArray(headerSize.toInt())
            buffer.position(8)
            buffer.get(header)
            val entries = kotlinx.serialization.json.Json.parseToJsonElement(String(header, Charsets.UTF_8)).jsonObject
            // Tensor data offsets count from the first byte after the header.
            val dataStart = headerSize.toInt() + 8
            val tensors = entries.filterKeys { it != "__metadata__" }.mapValues { (_, value) ->
                val entry = value.jsonObject
                val offsets = entry.getValue("data_offsets").jsonArray.map { it.jsonPrimitive.long.toInt() }
                // The buffer's shared position is moved for each entry so slice starts at that
                // tensor's first byte; slice resets byte order, hence the order call, and the
                // limit trims it to the tensor's byte length.
                buffer.position(dataStart + offsets[0])
                val data = buffer.slice().order(ByteOrder.LITTLE_ENDIAN)
                data.limit(offsets[1] - offsets[0])
                Tensor(
                    data,
                    entry.getValue("dtype").jsonPrimitive.content,
                    entry.getValue("shape").jsonArray.mapTo(ArrayList()) { it.jsonPrimitive.long.toInt() },
                )
            }

            // Either tensor name is accepted, with "embeddings" checked first.
            val vectors = tensors["embeddings"] ?: tensors["embedding.weight"]
                ?: throw IOException("The search model has no embeddings")
            // The matrix must be two-dimensional, rows by dimensions, because embed indexes it
            // with shape[1].
            if (vectors.shape.size != 2) throw IOException("Unexpected embeddings shape ${vectors.shape}")
            // Weights and mapping are copied into plain arrays here, flattening whatever shape the
            // tensor has.
            val weights = tensors["weights"]?.let { tensor ->
                FloatArray(tensor.count) { tensor.flat(it) }
            }
            val mapping = tensors["mapping"]?.let { tensor -> IntArray(tensor.count) { tensor.flat(it).toInt() } }
            // normalize defaults to false; an absent max_length gives 512, but a present
            // max_length that is null or not an integer gives null, meaning no cap.
            return StaticEmbeddingModel(
                id = id,
                tokenizer = tokenizer,
                vectors = vectors,
                weights = weights,
                mapping = mapping,
                normalize = (config["normalize"] as? JsonPrimitive)?.booleanOrNull ?: false,
                maxLength = if ("max_length" in config) (config["max_length"] as? JsonPrimitive)?.intOrNull else 512,
            )
        }
    }
}
