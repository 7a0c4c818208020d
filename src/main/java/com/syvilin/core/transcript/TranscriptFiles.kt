package com.syvilin.core.transcript

import com.syvilin.core.ai.stt.RawSegment

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.zip.ZipInputStream

/**
 * Parsing of transcript files: WebVTT, SubRip (.srt), plain text (Teams,
 * Google Meet and similar) and .docx. Only the spoken text, timings and
 * speaker labels are kept; styling is dropped.
 */
object TranscriptFiles {

    /** File extensions the importer accepts (lowercase, no dot). */
    val EXTENSIONS = setOf("vtt", "srt", "txt", "docx")

    /**
     * MULTILINE lets containsMatchIn test every line of the whole text.
     */
    private val TIMING =
        Regex("""^\s*((?:\d+:)?\d{1,2}:\d{2}[.,]\d{1,3})\s*-->\s*((?:\d+:)?\d{1,2}:\d{2}[.,]\d{1,3})""", RegexOption.MULTILINE)

    // WebVTT voice spans: <v Alice> or <v.loud Alice>.
    private val VOICE = Regex("""<v(?:\.[^\s>]+)*\s+([^>]+)>""")
    private val TAG = Regex("<[^>]+>")

    private val STAMP_LINE = Regex("""^\s*[\[(]?((?:\d{1,2}:)?\d{1,2}:\d{2})(?:[.,]\d{1,3})?[\])]?\s*$""")
    private val HEADING = Regex("""^\s*([^:\[\]()]{1,40}?)(?:\s{2,}|\t)\s*((?:\d{1,2}:)?\d{1,2}:\d{2})(?:[.,]\d{1,3})?\s*$""")

    private val STAMPED = Regex("""^\s*(?:[\[(]((?:\d{1,2}:)?\d{1,2}:\d{2})(?:[.,]\d{1,3})?[\])]|(\d{1,2}:\d{2}:\d{2})(?:[.,]\d{1,3})?)\s+(.+)$""")
    private val NAME_STAMP_SAID = Regex("""^\s*([^:\[\]()]{1,40}?)\s+[\[(]((?:\d{1,2}:)?\d{1,2}:\d{2})(?:[.,]\d{1,3})?[\])]\s*:\s*(.+)$""")

    // Progress and header lines that are not speech.
    private val NOISE = Regex("""(?i)^.{0,60}\b(started|stopped) transcription\b.*$|^transcript$|^attendees$""")

    // Title lines the meeting tools prepend.
    private val MEET_TITLE = Regex("""^(.+?)\s+[-–]\s+Transcript$""", RegexOption.IGNORE_CASE)
    private val TEAMS_TITLE = Regex("""^(.+?)-(\d{8}_\d{6})-Meeting Recording""", RegexOption.IGNORE_CASE)
    private val TEAMS_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
    private val ZOOM_STAMP = Regex("""GMT(\d{8})-(\d{6})""") // local Zoom filenames carry the UTC start time
    private val ISO_DATE = Regex("""(\d{4})-(\d{2})-(\d{2})(?:[ T_](\d{1,2})[:.]?(\d{2}))?""")
    private val LONG_DATE = Regex("""^([A-Z][a-z]+ \d{1,2}, \d{4})(?:,? (\d{1,2}:\d{2}\s?[AaPp][Mm]))?""")

    /**
     * Tags are stripped before entities are decoded, so a decoded "&lt;" is never taken for a tag.
     */
    private fun clean(s: String): String =
        decode(TAG.replace(s, "")).lines().joinToString(" ") { it.trim() }
            .replace(Regex("\\s+"), " ").trim()

    /**
     * Returns null unless there are 2 or 3 colon-separated parts and each one parses.
     */
    private fun clock(s: String): Long? {
        val parts = s.trim().replace(',', '.').split(':')
        if (parts.size !in 2..3) return null
        val seconds = parts.last().toDoubleOrNull() ?: return null
        val minutes = parts[parts.size - 2].toLongOrNull() ?: return null
        val hours = if (parts.size == 3) parts[0].toLongOrNull() ?: return null else 0L
        // "01:02:03.5" gives (3600 + 120) * 1000 + 3500 = 3723500 ms. The hours part is optional,
        // and the seconds part may carry a comma or dot fraction.
        return ((hours * 3600 + minutes * 60) * 1000 + seconds * 1000).toLong()
    }

    /**
     * "&amp;" is decoded last so that "&amp;lt;" yields the literal "&lt;" rather than "<".
     */
    private fun decode(s: String): String = s
        .replace(Regex("&#(\\d+);")) { entity(it.groupValues[1].toInt()) }
        .replace(Regex("&#x([0-9a-fA-F]+);")) { entity(it.groupValues[1].toInt(16)) }
        .replace("&lt;", "<").replace("&gt;", ">")
        .replace("&quot;", "\"").replace("&apos;", "'")
        .replace("&nbsp;", " ")
        .replace("&amp;", "&")

    private fun entity(code: Int): String =
        if (Character.isValidCodePoint(code)) String(Character.toChars(code)) else code.toChar().toString()

    /**
     * named is true only when the speaker came from an "X:" prefix.
     */
    private class Line(val atMs: Long?, val speaker: String?, val text: String, val named: Boolean)

    private const val MAX_BYTES = 20 * 1024 * 1024

    /**
     * The limit applies to the bytes actually read, so a small zip entry cannot inflate past it.
     * The running total is a Long so it cannot overflow.
     */
    private fun readLimited(input: InputStream, limit: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        var total = 0L
        while (true) {
            val n = input.read(buf)
            if (n < 0) break
            total += n
            if (total > limit) throw IllegalArgumentException("This file is too large to be a transcript.")
            out.write(buf, 0, n)
        }
        return out.toByteArray()
    }

    /** Everything parsing yields: the utterances plus metadata carried along
     *  with them (the tool's title line and the meeting's start time). */
    data class Parsed(
        val lines: List<RawSegment>,
        val title: String? = null,
        val startedAt: LocalDateTime? = null,
        val fileTitle: String = "Imported transcript",
    )

    /** Parses [bytes] in any supported format into chronological segments
     *  plus the metadata found inside them. [name] (the file name) supplies
     *  the file title and, when the contents carry none, the start time. */
    fun parse(name: String, bytes: ByteArray): Parsed {
        if (bytes.size > MAX_BYTES) {
            throw IllegalArgumentException("This file is too large to be a transcript.")
        }
        val raw = when {
            // Zip files begin with "PK".
            bytes.size > 4 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte() -> { // .docx is a zip
                val xml = ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null && entry.name != "word/document.xml") entry = zip.nextEntry
                    entry?.let { readLimited(zip, MAX_BYTES).decodeToString() }
                } ?: throw IllegalArgumentException("This file isn't a Word document.")
                // Each paragraph becomes a line. Tabs between runs are kept as \t so
                // "Name<tab>00:05" still matches HEADING.
                Regex("<w:p[ >].*?</w:p>|<w:p/>", RegexOption.DOT_MATCHES_ALL)
                    .findAll(xml)
                    .joinToString("\n") { p ->
                        Regex("""</w:t>\s*<w:tab/>\s*<w:t[^>]*>""").replace(p.value, "\t")
                            .replace("</w:tab></w:t>", "")
                            .let { TAG.replace(it, "") }
                            .replace("&#9;", "\t")
                            .let(::decode)
                    }
            }
            else -> bytes.decodeToString().removePrefix("\uFEFF") // .vtt / .srt / .txt
        }.replace("\r\n", "\n").replace('\r', '\n')

        /**
         * One "-->" timing line anywhere sends the whole file down the cue parser.
         */
        val parsed = if (!TIMING.containsMatchIn(raw)) { // Teams / Google Meet plain-text
            val rawLines = raw.lines().map { it.trim() }
            // Tool headers announce the meeting: title plus start date/time.
            var title: String? = null
            var stamp: LocalDateTime? = null
            // Only the first 6 lines are searched for headers. The first title and stamp found
            // win.
            for (line in rawLines.take(6)) {
                MEET_TITLE.find(line)?.let { title = title ?: it.groupValues[1].trim() }
                TEAMS_TITLE.find(line)?.let {
                    title = title ?: it.groupValues[1].trim()
                    stamp = stamp ?: runCatching { LocalDateTime.parse(it.groupValues[2], TEAMS_STAMP) }.getOrNull()
                }
                if (stamp == null) LONG_DATE.find(line)?.let { m -> // "May 11, 2026, 2:00 PM"
                    stamp = runCatching {
                        LocalDate.parse(m.groupValues[1], DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH))
                            .atTime(m.groupValues[2].takeIf(String::isNotEmpty)
                                ?.let { runCatching { LocalTime.parse(it.uppercase().replace("\\s".toRegex(), ""),
                                    DateTimeFormatter.ofPattern("h:mma", Locale.ENGLISH)) }.getOrNull() }
                                ?: LocalTime.NOON)
                    }.getOrNull()
                }
            }
            // Name headings ("Name  00:05") count as speaker labels only when
            // at least two such headings appear in the file.
            val headings = rawLines.mapNotNull { HEADING.find(it)?.groupValues?.get(1)?.trim()?.takeIf(::looksLikeName) }
            // Headings become labels only when at least two appear in total, either the same name
            // twice or two names.
            val labels = headings.groupingBy { it }.eachCount().let { if (it.values.sum() >= 2) it.keys else emptySet() }
            val lines = mutableListOf<Line>()
            val stamped = mutableSetOf<String>() // speakers from "Name [time]:" lines
            var current: String? = null
            var pending: Long? = null // a time seen on a line before its text
            var sawTime = false // set once a time or speaker is seen; bare lines before that are skipped
            for (line in rawLines) {
                if (line.isEmpty() || NOISE.matches(line)) continue
                STAMP_LINE.find(line)?.let { pending = clock(it.groupValues[1]); sawTime = true; continue }
                // A heading whose name is not a label falls through and is parsed as ordinary
                // text.
                HEADING.find(line)?.let { m ->
                    if (m.groupValues[1].trim() in labels) {
                        current = m.groupValues[1].trim()
                        pending = clock(m.groupValues[2])
                        sawTime = true
                        continue
                    }
                }
                NAME_STAMP_SAID.find(line)?.let { m -> // "Alice [00:00:05]: hello"
                    if (looksLikeName(m.groupValues[1])) {
                        current = m.groupValues[1].trim()
                        stamped += m.groupValues[1].trim()
                        val stamp = clock(m.groupValues[2]) ?: pending
                        lines += Line(stamp, current, m.groupValues[3].trim(), named = false)
                        sawTime = true
                        pending = null
                        continue
                    }
                }
                // "00:00:05 Alice: hello" · "[00:00:05] hello" · "Alice: hello" · "hello"
                var detected = pending
                var text = line
                STAMPED.find(text)?.let { m ->
                    detected = clock(m.groupValues[1].ifEmpty { m.groupValues[2] }) ?: detected
                    text = m.groupValues[3].trim()
                    sawTime = true
                }
                val (prefixName, rest) = speakerPrefix(text)
                prefixName?.let { current = it; sawTime = true }
                // Lines before the first time or speaker are skipped, which drops header lines
                // such as titles and dates.
                if (!sawTime || rest.isEmpty()) continue
                lines += Line(detected, prefixName ?: current, rest, named = prefixName != null)
                // A pending time applies to one text line only.
                pending = null
            }
            // Bare lines (music cues, plain monologues) are still text: keep
            // them rather than failing the file outright.
            if (lines.isEmpty()) {
                rawLines.filter { it.isNotEmpty() && !NOISE.matches(it) }
                    .forEach { lines += Line(null, null, it, named = false) }
            }
            // A speaker label survives when it heads its own turns, when it
            // prefixes at least two lines, or when prefixed lines make up at
            // least 60% of the transcript. Other "X:" prefixes are treated as
            // part of the speech and folded back into the text.
            val labelled = lines.filter { it.named }
            val coverage = labelled.groupingBy { it.speaker }.eachCount()
            // Integer form of "at least 60%". With 6 labelled lines out of 10, 60 >= 60 keeps
            // every label.
            val speakersLike = coverage.values.sum() * 10 >= lines.size * 6
            val labelsKept = lines.mapNotNull { it.speaker }.toSet().filterTo(HashSet()) {
                it in labels || it in stamped || speakersLike || (coverage[it] ?: 0) >= 2
            }
            val entries = lines.map {
                when {
                    // A heading speaker that is not kept is dropped entirely.
                    // Only "X:" prefixes (named) are folded back into the text.
                    it.speaker == null || it.speaker in labelsKept -> Triple(it.atMs, it.speaker, it.text)
                    it.named -> Triple(it.atMs, null, "${it.speaker}: ${it.text}")
                    else -> Triple(it.atMs, null, it.text)
                }
            }
            // Each line gets a start in ms that never decreases, at 400 ms per word. For example,
            // a 5-word timed line at 3000 sets the earliest next start to 5000.
            val times = LongArray(entries.size)
            var next = 0L
            var i = 0
            while (i < entries.size) {
                val stamp = entries[i].first
                // A stamp earlier than the running minimum is pushed forward, so out-of-order
                // stamps cannot send a line back in time.
                if (stamp != null) { times[i] = maxOf(next, stamp); next = times[i] + words(entries[i].third) * 400L; i++; continue }
                // Untimed run: spread it across the gap to the next stamped line.
                val start = i
                while (i < entries.size && entries[i].first == null) i++
                val words = (start until i).sumOf { words(entries[it].third) }
                val target = entries.getOrNull(i)?.first
                // An untimed run is spread across the gap before the next stamp. With next=10000,
                // target=16000 and two 3-word lines, pace is 1000 ms/word, giving starts 10000 and
                // 13000. Without a later stamp, or with one already passed, it falls back to 400
                // ms/word.
                val pace = if (target == null || target <= next || words == 0) 400.0
                           else (target - next).toDouble() / words
                var at = next.toDouble()
                for (k in start until i) { times[k] = at.toLong(); at += words(entries[k].third) * pace }
                next = at.toLong()
            }
            Parsed(
                // A line's end never runs past the next caption's start.
                entries.mapIndexed { k, (_, who, text) ->
                    val from = times[k]
                    var end = from + words(text) * 400L
                    // End is capped at the next line's start but never below this line's own
                    // start. For "hello there" from 1000 the end is 1800, or 1500 if the next line
                    // starts at 1500.
                    if (k + 1 < entries.size) end = minOf(end, maxOf(from, times[k + 1]))
                    // Every segment lasts at least 500 ms, even when capped.
                    RawSegment(from, maxOf(end, from + 500), text, who)
                },
                title = title, startedAt = stamp,
            )
        } else {
            val segments = mutableListOf<RawSegment>()
            // Cues are separated by blank or whitespace-only lines.
            val cues = raw.split(Regex("\\n\\s*\\n"))
            val cueVoices = mutableSetOf<String>() // voice spans a cue actually used
            for (cue in cues) {
                val cueLines = cue.lines()
                // The timing need not be the first line: SRT indexes and VTT cue ids come before
                // it.
                val timingIndex = cueLines.indexOfFirst { TIMING.containsMatchIn(it) }
                if (timingIndex < 0) continue
                val timing = TIMING.find(cueLines[timingIndex]) ?: continue
                val start = clock(timing.groupValues[1]) ?: continue
                // An end that fails to parse collapses to the start.
                val end = clock(timing.groupValues[2]) ?: start
                // Rejoin first: speaker attribution can cross a wrapped line.
                val text = cueLines.drop(timingIndex + 1).joinToString("\n").trim()
                if (text.isEmpty()) continue
                val voices = VOICE.findAll(text).toList()
                if (voices.isNotEmpty()) { // each <v name> span is a distinct speaker turn
                    // Each body is paired with the voice span before it. Text ahead of the first
                    // <v> is dropped by drop(1).
                    voices.zip(VOICE.split(text).drop(1)).forEach { (voice, body) ->
                        val spoken = clean(body)
                        val who = voice.groupValues[1].trim().take(40)
                        // A voice is recorded even when its body is empty, so its label still
                        // counts as a voice-span speaker.
                        cueVoices += who
                        if (spoken.isNotEmpty()) segments += RawSegment(start, end, spoken, who)
                    }
                } else {
                    val body = clean(text)
                    if (body.isEmpty()) continue
                    val (who, rest) = speakerPrefix(body)
                    segments += RawSegment(start, end, rest, who)
                }
            }

            // Voice-span speakers stay, as do "X:" labels that repeat or that
            // prefix at least 60% of the cues; other prefixes go back into the text.
            val prefixed = segments.mapNotNull { it.speakerLabel }
            val repeats = prefixed.groupingBy { it }.eachCount()
            val prefixedCount = segments.count { it.speakerLabel != null }
            val prefixedLike = prefixedCount * 10 >= segments.size * 6
            val kept = segments.map {
                val who = it.speakerLabel
                // getValue cannot fail here: who comes from the prefixed labels counted in
                // repeats.
                if (who == null || who in cueVoices || prefixedLike || (repeats.getValue(who) >= 2)) it
                else it.copy(text = "$who: ${it.text}", speakerLabel = null)
            }
            Parsed(kept)
        }

        // Merge consecutive short same-speaker same-dialogue fragments.
        val merged = mutableListOf<RawSegment>()
        /**
         * Segments are merged in start order. Same speaker (both null counts as the same), a gap
         * under 2 s (negative when they overlap), under 400 chars combined, and no merging after a
         * question.
         */
        for (s in parsed.lines.sortedBy { it.startMs }) {
            val last = merged.lastOrNull()
            if (last != null && last.speakerLabel == s.speakerLabel &&
                s.startMs - last.endMs < 2_000 &&
                last.text.length + s.text.length < 400 &&
                !last.text.endsWith('?')
            ) merged[merged.lastIndex] = last.copy(endMs = maxOf(last.endMs, s.endMs), text = "${last.text} ${s.text}")
            else merged += s
        }
        if (merged.isEmpty()) throw IllegalArgumentException("No transcript was found in this file.")
        // Without a start time in the contents, fall back to one in the file name.
        val startedAt = parsed.startedAt ?: ZOOM_STAMP.find(name).let { zoom ->
            if (zoom != null) runCatching {
                // Zoom's UTC stamp is converted to the device's zone.
                LocalDateTime.parse(zoom.groupValues[1] + zoom.groupValues[2], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    .atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
            }.getOrNull()
            else ISO_DATE.find(name)?.let { m ->
                runCatching {
                    // Impossible dates such as month 13 yield null through runCatching. A missing
                    // time gives noon.
                    LocalDate.of(m.groupValues[1].toInt(), m.groupValues[2].toInt(), m.groupValues[3].toInt())
                        .atTime(m.groupValues[4].toIntOrNull()?.let { LocalTime.of(it, m.groupValues[5].toInt()) }
                            ?: LocalTime.NOON)
                }.getOrNull()
            }
        }
        return Parsed(merged, title = parsed.title, startedAt = startedAt,
            fileTitle = nameTitle(name))
    }

    /** Splits "Name:" off the front of a caption line. Returns (label, rest)
     *  when the prefix looks like a person's name; speech that merely contains
     *  a colon stays whole, with no label. */
    private fun speakerPrefix(text: String): Pair<String?, String> {
        val colon = text.indexOf(':')
        // A colon at index 0 or past 40 chars never starts a label.
        if (colon !in 1..40) return null to text
        // A leading dialogue dash ("- Alice: hi") is ignored.
        val head = text.substring(0, colon).trim().removePrefix("-").trim()
        val rest = text.substring(colon + 1).trim()
        // A remainder starting with "//" means a URL scheme, not a label.
        if (rest.isEmpty() || rest.startsWith("//") || !looksLikeName(head)) return null to text
        return head to rest
    }

    /**
     * A name has at most 40 chars and 5 words, starts with a letter, and has no sentence
     * punctuation. Digits are allowed only in generic labels like "Speaker 2". A first letter
     * without case also passes.
     */
    private fun looksLikeName(s: String): Boolean {
        val n = s.trim()
        if (n.isEmpty() || n.length > 40) return false
        val words = n.split(Regex("\\s+"))
        return words.size <= 5 && n.first().isLetter() &&
            n.none { it in ".!?,;\"" || it.isDigit() && !GENERIC_SPEAKER.matches(n) } &&
            (words.first().first().isUpperCase() || !words.first().first().isLowerCase())
    }

    private val GENERIC_SPEAKER = Regex("(?i)^(speaker|unknown( speaker)?|guest|participant|person)\\s*\\d*$")

    /**
     * Never below 1, so empty text still advances timing by one word.
     */
    private fun words(s: String) = s.split(Regex("\\s+")).count { it.isNotEmpty() }.coerceAtLeast(1)

    /** File title: the file name stripped of dates, stamps and recording
     *  words, else a generic label. */
    private fun nameTitle(name: String): String {
        // Drops the extension and a ".transcript" double extension.
        val raw = name.substringBeforeLast('.').removeSuffix(".transcript")
        val cleaned = ZOOM_STAMP.replace(raw.replace('_', ' '), " ")
            .replace(Regex("(?i)\\b(transcript|meeting recording|recording|captions?|closed captions)\\b"), " ")
            .replace(ISO_DATE, " ").replace(Regex("\\d{8}\\s?\\d{6}"), " ")
            .replace(Regex("[\\s\\-–()]+$|^[\\s\\-–()]+"), "").replace(Regex("\\s{2,}"), " ").trim()
        return when {
            cleaned.isNotBlank() -> cleaned
            else -> "Imported transcript"
        }
    }
}
