package com.syvilin.app.speech

import com.syvilin.core.ai.tts.SentenceStream

/**
 * Text for reading aloud: [fromMarkdown] drops the Markdown marks a voice would read out, and
 * [split] cuts long text into pieces no longer than a voice accepts, at sentence ends.
 */
object MarkdownSpeech {
    private val rules = listOf(
        Regex("(?m)^\\s*```.*$") to "", // code fences
        Regex("!\\[([^\\]]*)]\\([^)]*\\)") to "$1", // images: their alt text
        Regex("\\[([^\\]]+)]\\([^)]*\\)") to "$1", // links: their text
        Regex("<[^>]+>") to "", // HTML tags
        Regex("(?m)^\\s*([-*_])\\s*(\\1\\s*){2,}$") to "", // horizontal rules
        Regex("(?m)^\\s*\\|?\\s*:?-{3,}.*$") to "", // table separator rows
        Regex("(?m)^\\s{0,3}(#{1,6}|>+|[-*+]|\\[[ xX]])\\s+") to "", // headings, quotes, bullets, tasks
        Regex("(\\*\\*|__|~~|`)") to "", // bold, strikethrough, code
        Regex("(?<![\\w*])[*_](?=\\S)([^*_\\n]+?)(?<=\\S)[*_](?![\\w*])") to "$1", // italics
        Regex("\\s*\\|\\s*") to ", ", // table cells
    )

    /** Plain text from Markdown. A line that ends without punctuation gets a full stop, so headings
     *  and list items are read with a pause instead of running into the next line. */
    fun fromMarkdown(text: String): String =
        rules.fold(text) { acc, (pattern, replacement) -> pattern.replace(acc, replacement) }
            .lines()
            .map { it.trim().trim(',').trim() }
            .filter { it.isNotEmpty() }
            .joinToString("\n") { if (it.last().isLetterOrDigit()) "$it." else it }

    /** [text] in pieces of at most [limit] characters, cut between sentences where possible. */
    fun split(text: String, limit: Int): List<String> {
        if (text.length <= limit) return listOf(text)
        val out = mutableListOf<String>()
        val sentences = text.splitAtSentences()
        var bucket = StringBuilder()

        fun flushBucket() {
            val piece = bucket.trim().toString()
            if (piece.isNotEmpty()) out += piece
            bucket = StringBuilder()
        }

        // A sentence longer than the limit flushes the bucket and is cut into fixed windows.
        sentences.forEach { sentence ->
            if (sentence.length > limit) { flushBucket(); windows(sentence, limit).forEach(out::add); return@forEach }
            // The +1 counts the joining space.
            if (bucket.length + sentence.length + 1 > limit) flushBucket()
            bucket.append(if (bucket.isEmpty()) "" else " ").append(sentence)
        }
        flushBucket()
        return out
    }

    /**
     * Windows start at 0, limit, 2×limit and so on. For example, 1200 characters with a limit of 500
     * give 500, 500 and 200 characters, each trimmed, with blank pieces dropped.
     */
    private fun windows(text: String, limit: Int): List<String> =
        generateSequence(0) { i -> (i + limit).takeIf { it < text.length } }
            .map { i -> text.substring(i, minOf(i + limit, text.length)).trim() }
            .filter { it.isNotEmpty() }
            .toList()

    /** Sentences end at a line break, or at '.', '!' or '?' before whitespace, except after an
     *  abbreviation. */
    private fun String.splitAtSentences(): List<String> {
        val out = mutableListOf<String>()
        var start = 0
        for (i in indices) {
            val end = this[i] == '\n' || (this[i] in ".!?" && getOrNull(i + 1)?.isWhitespace() == true &&
                !SentenceStream.isAbbreviation(this, i))
            if (end) {
                substring(start, i + 1).trim().takeIf { it.isNotEmpty() }?.let(out::add)
                start = i + 1
            }
        }
        substring(start).trim().takeIf { it.isNotEmpty() }?.let(out::add)
        return out
    }
}
