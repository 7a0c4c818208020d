package com.syvilin.core.ai

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Prompts {
    /**
     * Locale.ENGLISH keeps weekday and month names English whatever the device locale; the time
     * zone is the system default.
     */
    fun formatDate(ms: Long): String =
        SimpleDateFormat("EEEE d MMMM yyyy, HH:mm", Locale.ENGLISH).format(Date(ms))

    /**
     * Glossary block for the prompt, listing the user's spellings of names and terms;
     * null when there are none.
     */
    fun glossaryBlock(glossary: String): String? {
        val terms = glossaryTerms(glossary)
        // Blank or whitespace-only glossaries give null, so no empty tags reach the prompt.
        if (terms.isEmpty()) return null
        return buildString {
            append("<glossary>\n")
            append("Correct spellings of names and terms the user uses. The transcript may have misheard them; always write them as spelled here:\n")
            terms.forEach { append("- ").append(it).append('\n') }
            append("</glossary>\n")
        }
    }

    /** Glossary lines trimmed, blanks dropped, capped at 200. */
    fun glossaryTerms(glossary: String): List<String> =
        glossary.lines().map { it.trim() }.filter { it.isNotEmpty() }.take(200)

    /** Explicit output-language instruction. */
    fun languageRule(outputLanguage: String): String =
        if (outputLanguage.isBlank()) "Write in the same language as the meeting transcript."
        else "Write in $outputLanguage."
}
