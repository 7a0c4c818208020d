package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.app.ui.common.SpeakerAvatar
import com.syvilin.app.ui.theme.speakerColor
import com.syvilin.core.model.Meeting
import com.syvilin.core.series.TalkStats
import kotlin.math.roundToInt

/** Who talked how much: each person's share of the talking, turns, questions and longest turn. */
@Composable
internal fun TalkTimeCard(meeting: Meeting, stats: TalkStats.Stats) {
    SectionCard("Talk time", Icons.Filled.RecordVoiceOver) {
            val people = stats.people
            Text(
                listOf(
                    "${people.size} ${if (people.size == 1) "person" else "people"}",
                    "turn".plural(stats.turns),
                    "question".plural(stats.questions)
                ).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            people.forEach { person ->
                val speaker = meeting.speaker(person.speakerId)
                // A speaker id with no matching speaker falls back to the outline colour, and the
                // avatar gets null.
                val color = speaker?.let { speakerColor(it.colorIndex) }
                    ?: MaterialTheme.colorScheme.outline
                // share is a fraction: 0.456 gives 46. Rounding means rows need not sum to 100;
                // three shares of 1/3 show 33 each.
                val percent = (person.share * 100).roundToInt()
                val summary = listOf(
                    person.speakingMs.spoken(),
                    "turn".plural(person.turns),
                    "question".plural(person.questions),
                    "longest ${person.longestMs.spoken()}"
                ).joinToString(" · ")
                // clearAndSetSemantics drops the children's semantics, so a screen reader hears
                // this one description instead of each text and the bar.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clearAndSetSemantics {
                            contentDescription =
                                "${person.name}: $percent percent of the talking, $summary"
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SpeakerAvatar(speaker, Modifier.size(32.dp))
                    Spacer(Modifier.width(12.dp))
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            Text(
                                person.name,
                                Modifier.weight(1f),
                                style = MaterialTheme.typography.titleSmall
                            )
                            Text(
                                "$percent%",
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                        // The bar uses the unrounded share, so it may differ slightly from the
                        // shown percent; the empty stop indicator draws no end dot.
                        LinearProgressIndicator(
                            progress = { person.share.toFloat() },
                            modifier = Modifier.fillMaxWidth(),
                            color = color,
                            trackColor = color.copy(alpha = 0.15f),
                            drawStopIndicator = {}
                        )
                        Text(
                            summary,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
    }
}

/** "1 turn", "3 turns". */
private fun String.plural(count: Int) = "$count $this" + if (count == 1) "" else "s"

/** A duration as "45 s", "3 min" or "1 h 5 min". */
private fun Long.spoken(): String {
    val s = this / 1000
    return when {
        s < 60 -> "$s s"
        s < 3600 -> "${s / 60} min"
        else -> "${s / 3600} h ${s % 3600 / 60} min"
    }
}

/**
 * Talk figures of [meeting]'s lines with a speaker: a turn is a run of lines by the same speaker,
 * a question a line ending in "?". People come most talkative first.
 */
internal fun talkStats(meeting: Meeting): TalkStats.Stats {
    val lines = meeting.segments.filter { it.speakerId != null }
    val turns = mutableListOf<Pair<String, Long>>()
    lines.forEachIndexed { i, seg ->
        val ms = seg.endMs - seg.startMs
        if (i > 0 && lines[i - 1].speakerId == seg.speakerId) turns[turns.lastIndex] = seg.speakerId!! to turns.last().second + ms
        else turns += seg.speakerId!! to ms
    }
    val total = lines.sumOf { it.endMs - it.startMs }.coerceAtLeast(1)
    val people = lines.groupBy { it.speakerId!! }.map { (id, own) ->
        val ms = own.sumOf { it.endMs - it.startMs }
        val mine = turns.filter { it.first == id }
        TalkStats.Person(
            id, meeting.speaker(id)?.displayName ?: "Unknown speaker", ms, ms.toFloat() / total,
            mine.size, own.count { it.text.trimEnd().endsWith('?') }, mine.maxOf { it.second },
        )
    }.sortedByDescending { it.speakingMs }
    return TalkStats.Stats(people, lines.sumOf { it.endMs - it.startMs }, turns.size, people.sumOf { it.questions })
}
