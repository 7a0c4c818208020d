package com.syvilin.core.speakers

import com.syvilin.core.ai.stt.RawSegment
import com.syvilin.core.ai.stt.SpeakerTurn
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.model.WordTiming
import java.util.UUID
import kotlin.random.Random

/** A meeting's speaker as the assigner sees it. */
typealias KnownSpeaker = Speaker

object SpeakerAssigner {

    /**
     * [speakers] is a mutable ArrayList, so holders of a Result can add to it.
     */
    data class Result(val speakers: ArrayList<KnownSpeaker>, val segments: List<TranscriptSegment>)

    /**
     * Turns raw STT segments into transcript segments placed at [offsetMs]. A provider label maps to
     * the speaker already carrying it, or to a new placeholder; unlabelled segments get no speaker.
     */
    fun assign(speakers: List<Speaker>, raw: List<RawSegment>, offsetMs: Long, random: Random): Result {
        val all = ArrayList(speakers)
        val segments = raw.map { r ->
            val speaker = r.speakerLabel?.let { label ->
                all.firstOrNull { it.label == label } ?: newPlaceholder(all, label, random).also { all += it }
            }
            TranscriptSegment(
                id = UUID.randomUUID().toString(),
                startMs = r.startMs + offsetMs,
                endMs = r.endMs + offsetMs,
                text = r.text.trim(),
                speakerId = speaker?.id,
                confidence = r.confidence,
                words = r.words?.filterIsInstance<WordTiming>()?.map { it.copy(startMs = it.startMs + offsetMs) },
            )
        }.filter { it.text.isNotEmpty() }
        return Result(all, segments)
    }

    /**
     * Gives each segment from [fromMs] on the diarized speaker whose [turns] overlap it most, as the
     * speaker labelled [prefix] + turn speaker. A new label whose segments mostly belonged to one named
     * speaker keeps that speaker; other new labels become placeholders. Segments without an
     * overlapping turn keep their speaker.
     */
    fun relabel(
        speakers: List<Speaker>,
        segments: List<TranscriptSegment>,
        turns: List<SpeakerTurn>,
        prefix: String,
        fromMs: Long,
        random: Random,
    ): Result {
        val all = ArrayList(speakers)
        val labels = segments.associate { segment ->
            segment.id to turns
                .filter { segment.startMs >= fromMs }
                .maxByOrNull { minOf(it.endMs, segment.endMs) - maxOf(it.startMs, segment.startMs) }
                ?.takeIf { minOf(it.endMs, segment.endMs) > maxOf(it.startMs, segment.startMs) }
                ?.let { prefix + it.speaker }
        }
        val byLabel = HashMap<String, Speaker>()
        for (label in labels.values.filterNotNull().distinct()) {
            val previous = segments.filter { labels[it.id] == label }.mapNotNull { s -> all.firstOrNull { it.id == s.speakerId } }
            val named = previous.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key?.takeIf { !it.isPlaceholder }
            byLabel[label] = all.firstOrNull { it.label == label }
                ?: named?.takeIf { n -> byLabel.values.none { it.id == n.id } }?.let { n ->
                    n.copy(label = label).also { copy -> all[all.indexOfFirst { it.id == n.id }] = copy }
                }
                ?: newPlaceholder(all, label, random).also { all += it }
        }
        return Result(all, segments.map { s -> labels[s.id]?.let { s.copy(speakerId = byLabel.getValue(it).id) } ?: s })
    }

    /** A placeholder speaker labelled [label], named by a free adjective and animal pair. */
    fun newPlaceholder(speakers: List<Speaker>, label: String?, random: Random): Speaker {
        val taken = speakers.map { it.name.lowercase() }.toSet()
        val names = SpeakerNames.adjectives.flatMap { a -> SpeakerNames.animals.map { "$a $it" } }
        val free = names.filter { it.lowercase() !in taken }
        val name = if (free.isEmpty()) "Speaker ${speakers.size + 1}" else free[random.nextInt(free.size)]
        return Speaker(id = UUID.randomUUID().toString(), name = name, label = label, colorIndex = speakers.size + 1)
    }
}
