/*
 * Holds WordPiece settings and builds them from tokenizers JSON. normalizers() turns a normalizer
 * node into an ordered list of string steps, and splitsPunctuation() reports whether a
 * pre-tokenizer node splits on punctuation. Both treat a missing or JSON-null node as empty or
 * false and throw IOException for any unrecognized type. The BERT text steps feed code points
 * through WordPieceCharAppender, picking its role with 0, 1 or 2.
 */
package com.syvilin.core.search

import java.io.IOException
import java.text.Normalizer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * WordPiece tokenizer settings read from a `tokenizers` JSON config. Normalizers are `(String) -> String` steps.
 */
class WordPieceTokenizer(
    val vocab: Map<String, Int>,
    unkToken: String?,
    val prefix: String?,
    val maxCharsPerWord: Int,
    val normalizers: List<(String) -> String>,
    val splitPunctuation: Boolean,
) {
    /**
     * Null when there is no unknown token or the vocab lacks it.
     */
    val unkId: Int? = unkToken?.let { vocab[it] }

    companion object {
        /**
         * Null if the key is absent, is not a primitive, or is not a boolean literal.
         */
        fun bool(obj: JsonObject, key: String): Boolean? = (obj[key] as? JsonPrimitive)?.booleanOrNull

        /**
         * Covers ASCII tab through carriage return, space, NEL, no-break space and the Unicode
         * space, line and paragraph separators.
         */
        fun isWhitespace(c: Int): Boolean = c in 0x09..0x0D || c in 0x2000..0x200A || c == 0x20 || c == 0x85 || c == 0xA0 || c == 0x1680 || c == 0x2028 || c == 0x2029 || c == 0x202F || c == 0x205F || c == 0x3000

        fun splitsPunctuation(element: JsonElement?): Boolean {
            if (element == null || element is JsonNull) return false
            val obj = element.jsonObject
            // A missing type yields null and throws via else; Sequence is true if any nested
            // pre-tokenizer splits, and a missing list gives false.
            return when (val type = obj["type"]?.jsonPrimitive?.contentOrNull) {
                "Punctuation" -> true
                "BertPreTokenizer" -> true
                "Sequence" -> (obj["pretokenizers"] as? JsonArray).orEmpty().any { splitsPunctuation(it) }
                "WhitespaceSplit" -> false
                else -> throw IOException("Unsupported tokenizer pre-tokenizer: $type")
            }
        }

        fun cleanText(text: String): String {
            val builder = StringBuilder()
            text.codePoints().forEach(WordPieceCharAppender(builder, 0))
            return builder.toString()
        }

        fun stripAccents(text: String): String {
            val builder = StringBuilder()
            // NFD first separates base letters from combining marks, e.g. é becomes e plus U+0301,
            // so the appender can drop the mark.
            Normalizer.normalize(text, Normalizer.Form.NFD).codePoints().forEach(WordPieceCharAppender(builder, 1))
            return builder.toString()
        }

        fun spaceChineseChars(text: String): String {
            val builder = StringBuilder()
            text.codePoints().forEach(WordPieceCharAppender(builder, 2))
            return builder.toString()
        }

        fun lowercase(text: String): String = text.lowercase()

        fun normalizers(element: JsonElement?): List<(String) -> String> {
            if (element == null || element is JsonNull) return emptyList()
            val obj = element.jsonObject
            // Sequence flattens nested normalizer lists in array order, and a missing array adds
            // no steps; a missing type throws via the else branch.
            return when (val type = obj["type"]?.jsonPrimitive?.contentOrNull) {
                "NFC" -> listOf<(String) -> String>({ Normalizer.normalize(it, Normalizer.Form.NFC) })
                "NFD" -> listOf<(String) -> String>({ Normalizer.normalize(it, Normalizer.Form.NFD) })
                "NFKD" -> listOf<(String) -> String>({ Normalizer.normalize(it, Normalizer.Form.NFKD) })
                "NFKC" -> listOf<(String) -> String>({ Normalizer.normalize(it, Normalizer.Form.NFKC) })
                "StripAccents" -> listOf(::stripAccents)
                "Lowercase" -> listOf(::lowercase)
                "BertNormalizer" -> {
                    val lowercaseEnabled = bool(obj, "lowercase") ?: true
                    // Accent stripping defaults to follow lowercase, so lowercase=false with no
                    // strip_accents keeps accents.
                    val stripAccentsEnabled = bool(obj, "strip_accents") ?: lowercaseEnabled
                    // Order is fixed as clean, space CJK, strip accents, lowercase; disabled steps
                    // become null and are filtered out.
                    listOf(
                        ::cleanText.takeIf { bool(obj, "clean_text") ?: true },
                        ::spaceChineseChars.takeIf { bool(obj, "handle_chinese_chars") ?: true },
                        ::stripAccents.takeIf { stripAccentsEnabled },
                        ::lowercase.takeIf { lowercaseEnabled },
                    ).filterNotNull()
                }
                "Sequence" -> obj["normalizers"]?.jsonArray.orEmpty().flatMap { normalizers(it) }
                else -> throw IOException("Unsupported tokenizer normalizer: $type")
            }
        }
    }
}
