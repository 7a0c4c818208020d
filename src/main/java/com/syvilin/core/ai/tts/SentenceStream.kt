package com.syvilin.core.ai.tts

import com.syvilin.app.speech.MarkdownSpeech

/**
 * Collects speakable sentences for reading aloud. A cleaned sentence shorter than
 * [minChars] is held and put in front of the next one instead of being emitted alone.
 */
class SentenceStream {
    var consumed = 0

    /** Minimum speakable length: below this a fragment is merged with the next
     *  sentence instead of emitted alone. */
    val minChars = 24

    /** Too-short fragment held to merge with the following sentence. */
    var held = ""

    /** Adds [candidate] (markdown stripped, trimmed) to [list], prefixed by any held
     *  fragment; if the result is still shorter than [minChars] it is held instead. */
    fun emit(candidate: String, list: ArrayList<String>) {
        val s = MarkdownSpeech.fromMarkdown(candidate).trim()
        // A candidate that cleans to nothing leaves held unchanged.
        if (s.isEmpty()) return
        val full = if (held.isEmpty()) s else "$held $s"
        // Example: held "Hi." (3 chars) plus a 30-char sentence joins to 34 chars, which is
        // emitted and clears held.
        if (full.length >= minChars) { list.add(full); held = "" } else held = full
    }

    /** Takes the reply's [accumulated] text so far and returns the sentences completed since the
     *  last call, from [consumed] on. A sentence ends at a line break, or at '.', '!' or '?'
     *  followed by whitespace and not after an abbreviation; the unfinished rest waits. */
    fun feed(accumulated: String): List<String> {
        val list = ArrayList<String>()
        var start = consumed
        for (i in consumed until accumulated.length) {
            val c = accumulated[i]
            if (c == '\n' || (c in ".!?" && accumulated.getOrNull(i + 1)?.isWhitespace() == true && !isAbbreviation(accumulated, i))) {
                emit(accumulated.substring(start, i + 1), list)
                start = i + 1
            }
        }
        consumed = start
        return list
    }

    companion object {
        // Words after which '.' does not end a sentence; a single-letter word (an
        // initial such as "J.") counts as well.
        val ABBREVIATIONS = setOf("e.g", "i.e", "etc", "vs", "mr", "mrs", "ms", "dr", "approx", "no", "st")

        @JvmStatic
        fun isAbbreviation(s: String, dotIdx: Int): Boolean {
            if (s[dotIdx] != '.') return false
            var wordStart = dotIdx
            // Walks back over letters and dots, so for "e.g." the word is "e.g"; lowercasing lets
            // "Dr." match.
            while (wordStart > 0 && (s[wordStart - 1].isLetter() || s[wordStart - 1] == '.')) wordStart--
            val word = s.substring(wordStart, dotIdx).lowercase()
            return word in ABBREVIATIONS || (word.length == 1 && word[0].isLetter())
        }
    }
}
