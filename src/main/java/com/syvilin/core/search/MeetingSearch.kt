package com.syvilin.core.search

import com.syvilin.core.ai.Prompts
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.transcript.TranscriptFormatter
import java.text.Normalizer
import java.util.SortedMap
import kotlin.jvm.internal.Ref
import kotlin.math.ln

/**
 * Cross-meeting search without embeddings: BM25 over the indexed transcript
 * lines (see [TranscriptIndex]) plus weighted title, people, summary and
 * action-item fields ranks meetings and their best passages.
 */
object MeetingSearch {
    /**
     * Order matters because only the first matching suffix is removed. Longer endings come before
     * the shorter ones they contain ("ations" before "ation", "ings" before "ing"), and the bare
     * "s" comes last.
     */
    private val SUFFIXES = listOf(
        "ations", "ation", "ments", "ment", "ings", "ing", "ies", "ied",
        "ers", "es", "ed", "ly", "er", "s",
    )
    /**
     * Anything other than a letter or digit splits words, so "e-mail" becomes "e" and "mail".
     */
    internal val NON_WORD = Regex("[^\\p{L}\\p{N}]+")
    private val STOP_WORDS = setOf(
        "the", "a", "an", "and", "or", "but", "of", "to", "in", "on", "at", "for",
        "with", "is", "are", "was", "were", "be", "been", "it", "this", "that",
        "these", "those", "we", "you", "they", "he", "she", "i", "me", "my", "our",
        "your", "their", "what", "which", "who", "whom", "when", "where", "why",
        "how", "did", "do", "does", "about", "from", "as", "by", "so", "if", "then",
        "than", "there", "here", "any", "all", "some", "can", "could", "would",
        "should", "will", "just", "into", "over", "up", "out", "not", "no", "yes",
        "um", "uh", "like", "yeah", "ok", "okay", "has", "have", "had", "say",
        "said", "tell", "me", "us", "anything", "something", "meeting", "meetings",
    )

    /** Which field of a meeting a [Hit] came from. */
    enum class Field { TITLE, PEOPLE, SUMMARY, TRANSCRIPT, DECISION, ACTION_ITEM }

    /** A single ranked passage. [startMs] is set only for transcript hits. */
    data class Hit(
        val field: Field,
        val snippet: String,
        /** Transcript hits only — the segment the line came from. */
        val segmentId: String? = null,
        val startMs: Long? = null,
        val score: Double,
        /** Transcript hits only — the line's position within the meeting's transcript. */
        val lineIndex: Int? = null,
    )

    /** One meeting's ranked grounding, plus its combined score. */
    data class Result(val meeting: Meeting, val score: Double, val hits: List<Hit>)

    /** A labelled grounding source: a meeting and the runs of transcript lines drawn from it. */
    data class Source(val label: String, val meeting: Meeting, val passages: List<List<TranscriptSegment>>) {
        /** The header, then each run under its own "Excerpt:" line, as sent to the model. */
        fun render(): String = buildString {
            append(header(label, meeting, Prompts::formatDate))
            for (passage in passages) append("Excerpt:\n").append(TranscriptFormatter.forPrompt(meeting, passage)).append('\n')
        }
    }

    /**
     * Header block for one meeting: label, title, date and length, then the
     * people, summary, decisions and open action items when there are any.
     */
    internal fun header(label: String, meeting: Meeting, formatDate: (Long) -> String): String = buildString {
        append("=== [$label] \"${meeting.title}\" (${formatDate(meeting.createdAt)}, ${TranscriptFormatter.timestamp(meeting.durationMs)} long)")
        append('\n')
        val people = meeting.speakers.filter { !it.isPlaceholder }.joinToString(", ") { it.displayName }
        if (people.isNotBlank()) {
            append("People: $people")
            append('\n')
        }
        val insights = meeting.insights
        if (insights != null) {
            val summary = insights.summary
            if (summary.isNotBlank()) {
                // Summary and decisions are cut by characters. Action items are capped at ten open
                // items instead.
                append("Summary: ${summary.take(800)}")
                append('\n')
            }
            if (insights.decisions.isNotEmpty()) {
                append("Decisions: ${insights.decisions.joinToString("; ").take(600)}")
                append('\n')
            }
            val open = insights.actionItems.filter { !it.done }
            if (open.isNotEmpty()) {
                append("Open action items: ${open.take(10).joinToString("; ") { it.task }}")
                append('\n')
            }
        }
    }

    /**
     * Adds the transcript lines [start]..[end] of [meeting] that [map] doesn't
     * hold yet, keyed by line index, and adds their size (text length + 30 per
     * line) to [ref].
     */
    fun take(
        index: TranscriptIndex,
        meeting: Meeting,
        ref: Ref.IntRef,
        map: SortedMap<Int, TranscriptSegment>,
        start: Int,
        end: Int,
    ) {
        val id = meeting.id
        val lines = index.db.query(
            "SELECT meeting_id, idx, seg_id, start_ms, end_ms, speaker_id, text FROM line " +
                "WHERE meeting_id = ? AND idx BETWEEN ? AND ? ORDER BY idx",
            listOf(id, 0.coerceAtLeast(start).toString(), end.toString()),
            index::line,
        ).filter { l -> l.index !in map }
        // Lines already in map are filtered out first, so repeated calls never count a line's size
        // twice.
        ref.element += lines.sumOf { l -> l.text.length + 30 }
        // TreeMap keeps lines in index order whatever order the ranges are added in.
        for (l in lines) map[l.index] = TranscriptSegment(l.segmentId, l.startMs, l.endMs, l.text, l.speakerId, null, null)
    }


    /**
     * BM25 corpus statistics for IDF + length normalisation. The documents are
     * the indexed transcript lines plus each meeting's title and summary. Line
     * count and average line length come from one query; term document-frequency
     * is computed lazily per query term.
     */
    private class CorpusStats(meetings: List<Meeting>, val corpus: TranscriptIndex) {
        /** Stemmed tokens of each meeting's title and summary, one bag per field. */
        private val fields: List<List<String>> = ArrayList<String>().apply {
            for (m in meetings) {
                // Each non-null title and summary is its own document, including a blank summary,
                // which becomes an empty bag.
                for (point in listOfNotNull(m.title, m.insights?.summary)) add(point)
            }
        }.map { point -> words(point).map(::stem) }
        /** Memoised document frequency per query term. */
        private val docFreq = HashMap<String, Int>()
        val size: Int
        private val avgLength: Double

        init {
            // One query for the line count and average line length that BM25 needs.
            val (lines, avg) = corpus.db.query(
                "SELECT count(*), coalesce(avg(words), 1) FROM line",
                emptyList(),
            ) { q -> q.getLong(0).toInt() to q.getDouble(1) }.first()
            size = lines + fields.size
            // Transcript lines contribute count × average words. Title and summary bags contribute
            // their exact token counts.
            val totalTokens = fields.sumOf { p -> p.size } + lines * avg
            // With no lines and no fields, a length of 1.0 avoids dividing by zero.
            avgLength = if (size == 0) 1.0 else totalTokens / size
        }

        /** Okapi BM25 score of [text] for the query [terms]. */
        fun score(text: String, terms: List<String>): Double {
            val tokens = words(text).map(::stem)
            if (tokens.isEmpty()) return 0.0
            val counts = tokens.groupingBy { it }.eachCount()
            var total = 0.0
            for (term in terms) {
                val f = counts[term] ?: 0
                if (f == 0) continue
                // Memoised only for this CorpusStats instance, so document frequencies are
                // recomputed on every search call.
                val df = docFreq.getOrPut(term) {
                    // Document frequency: transcript lines matching via the FTS
                    // index, plus title/summary fields containing the term.
                    val match = TranscriptIndex.matchQuery(listOf(term))
                    val inLines = match?.let { m ->
                        corpus.db.query(
                            "SELECT count(*) FROM line_fts WHERE line_fts MATCH ?",
                            listOf(m),
                        ) { q2 -> q2.getLong(0) }.first().toInt()
                    } ?: 0
                    var inFields = 0
                    for (field in fields) if (term in field) inFields++
                    inLines + inFields
                }.coerceAtLeast(1)
                // The +1 keeps IDF positive even when a term is in more than half the documents.
                // For example, size 100 and df 1 give ln(99.5/1.5 + 1) ≈ 4.21.
                val idf = ln((size - df + 0.5) / (df + 0.5) + 1.0)
                // Texts longer than the corpus average get a bigger denominator and so score less
                // for the same term count.
                val denom = f + K1 * (1 - B + B * tokens.size / avgLength)
                total += idf * (f * (K1 + 1)) / denom
            }
            return total
        }

        /** BM25 parameters. */
        private companion object {
            const val K1 = 1.2; const val B = 0.75
        }
    }

    /**
     * Rank [meetings] against [query]; each result keeps at most [limit] hits,
     * best first, and results come back best first.
     */
    fun search(
        meetings: List<Meeting>,
        corpus: TranscriptIndex,
        query: String,
        limit: Int,
    ): List<Result> {
        val terms = terms(query)
        // A query made only of stop words or one-letter words returns nothing and never reaches
        // FTS.
        if (terms.isEmpty()) return emptyList()
        val phrase = normalize(query).trim()
        val stats = CorpusStats(meetings, corpus)
        val byId = meetings.associateBy { it.id }

        // Candidate transcript lines: the FTS match, restricted to the passed
        // meetings and capped at 5000 lines per batch of meetings; BM25 ranks what's returned.
        val match = TranscriptIndex.matchQuery(terms)
        val candidates = (
            if (match == null) emptyList<IndexedLine>()
            else byId.keys.toList().chunked(500).flatMap { ids ->
                corpus.db.query(
                    "SELECT l.meeting_id, l.idx, l.seg_id, l.start_ms, l.end_ms, l.speaker_id, l.text FROM line_fts " +
                        "JOIN line l ON l.id = line_fts.docid JOIN indexed i ON i.meeting_id = l.meeting_id " +
                        "WHERE line_fts MATCH ? AND l.meeting_id IN (${ids.joinToString(",") { "?" }}) " +
                        "ORDER BY i.created_at DESC, l.idx LIMIT 5000",
                    listOf(match) + ids,
                    corpus::line,
                )
            }
            ).filter { it.meetingId in byId }

        // Group candidate chunks by meeting, preserving FTS ordering (recent first).
        val segsByMeeting = LinkedHashMap<String, ArrayList<IndexedLine>>()
        for (s in candidates) segsByMeeting.getOrPut(s.meetingId) { ArrayList() }.add(s)

        return meetings.mapNotNull { m ->
            val hits = ArrayList<Hit>()
            fun fieldHit(field: Field, text: String?, weight: Double) {
                if (text.isNullOrBlank()) return
                val bm25 = stats.score(text, terms)
                // The phrase bonus equals the field weight and needs the whole normalised query,
                // stop words included, to appear verbatim.
                val phraseBonus = if (phrase.length > 2 && normalize(text).contains(phrase)) weight else 0.0
                val score = bm25 * weight + phraseBonus
                if (score > 0) hits += Hit(field, snippet(text, terms), score = score)
            }
            fieldHit(Field.TITLE, m.title, 3.0)
            fieldHit(Field.PEOPLE, m.speakers.filter { !it.isPlaceholder }.joinToString(", ") { it.displayName }, 2.0)
            fieldHit(Field.SUMMARY, m.insights?.summary, 1.5)
            m.insights?.actionItems?.forEach { item ->
                fieldHit(Field.ACTION_ITEM, listOfNotNull(item.task, item.owner).joinToString(" — "), 1.5)
            }
            for (s in segsByMeeting[m.id].orEmpty()) {
                val score = stats.score(s.text, terms) +
                    if (phrase.length > 2 && normalize(s.text).contains(phrase)) 2.0 else 0.0
                if (score > 0)
                    hits += Hit(Field.TRANSCRIPT, snippet(s.text, terms), s.segmentId, s.startMs, score, s.index)
            }
            // A meeting with no positive-scoring hit is left out of the results.
            if (hits.isEmpty()) return@mapNotNull null
            // Best first.
            val ranked = hits.sortedByDescending { it.score }
            // Relevance: the best chunk, plus a small cap on corroboration from the
            // rest so a meeting with more good chunks ranks above a one-hit card —
            // bounded so a long meeting can't out-rank an on-point short one.
            val best = ranked.first().score
            // Only hits 2 to 5 add support, at a quarter weight. For example, scores 5, 4, 3, 2,
            // 1, 1 give 5 + (4+3+2+1) × 0.25 = 7.5.
            val support = ranked.drop(1).take(4).sumOf { h -> h.score } * 0.25
            // The score is computed before truncation to limit, so a small limit doesn't change
            // the ranking.
            Result(m, best + support, ranked.take(limit))
        }.sortedByDescending { it.score }
    }

    private fun snippet(text: String, terms: List<String>): String {
        val squashed = text.replace(Regex("\\s+"), " ").trim()
        if (squashed.length <= 160) return squashed
        val lc = normalize(squashed)
        // When no term occurs, the snippet is taken from the start of the text.
        val pivot = terms.mapNotNull { t -> lc.indexOf(t).takeIf { it >= 0 } }.minOrNull() ?: 0
        // The window starts 53 chars before the earliest term and is clamped so it stays 160 chars
        // long. For example, length 400 and pivot 300 give start 240 and end 400.
        val start = (pivot - 53).coerceIn(0, (squashed.length - 160).coerceAtLeast(0))
        val end = (start + 160).coerceAtMost(squashed.length)
        return (if (start > 0) "…" else "") + squashed.substring(start, end).trim() +
            (if (end < squashed.length) "…" else "")
    }

    /**
     * Turn a user question into content terms: normalised words of two or more
     * letters, minus stop words, stemmed and de-duplicated.
     */
    fun terms(text: String): List<String> {
        val content = normalize(text).split(NON_WORD)
            .filter { it.length >= 2 && it !in STOP_WORDS }
            .map(::stem)
        return content.distinct()
    }

    /**
     * Light suffix stripping: removes the first matching suffix that leaves at
     * least three letters, then a trailing 'e'. Words of four letters or fewer
     * and words containing digits stay as they are.
     */
    private fun stem(word: String): String {
        if (word.length <= 4) return word
        if (word.any { it.isDigit() }) return word
        var w = word
        for (suffix in SUFFIXES) {
            // Three letters must remain, so "roles" never loses "es". "relations" loses "ations"
            // and leaves "rel".
            if (w.endsWith(suffix) && w.length - suffix.length >= 3) {
                w = w.dropLast(suffix.length)
                break
            }
        }
        // Dropping a trailing 'e' after the suffix step makes "release" and "releases" both stem
        // to "releas".
        if (w.length > 3 && w.endsWith('e')) w = w.dropLast(1)
        return w
    }

    /**
     * Lowercasing, then NFD, then stripping combining marks turns "Café" into "cafe" for both
     * queries and texts.
     */
    private fun normalize(text: String): String =
        Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "")

    internal fun words(text: String): List<String> =
        normalize(text).split(NON_WORD).filter { it.isNotEmpty() }

}
