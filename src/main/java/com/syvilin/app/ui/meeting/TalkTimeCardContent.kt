/*
 * Draws the talk-time card from a TalkStats.Stats and its Meeting, as a Compose callback with the
 * (Composer, changed) shape. classId chooses the branch. With 0, invoke writes a one-line totals
 * header and then one row per person, giving each row's bar a speaker colour looked up in the
 * meeting. With 1, it hands both values to TalkTimeCard. invoke may skip all drawing when the
 * changed bits show nothing new and the composer is skipping.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.theme.speakerColor
import com.syvilin.core.model.Meeting
import com.syvilin.core.series.TalkStats
import kotlin.jvm.functions.Function2
import kotlin.math.roundToInt

/**
 * Body of the talk-time card ([classId] 0), or a wrapper that renders
 * [TalkTimeCard] ([classId] 1).
 */
class TalkTimeCardContent private constructor(
    private val stats: TalkStats.Stats,
    private val meeting: Meeting,
    private val classId: Int
) : Function2<Any?, Any?, Any> {
    /**
     * Stats first selects classId 0, which draws the card body in place.
     */
    constructor(stats: TalkStats.Stats, meeting: Meeting) : this(
        stats = stats,
        meeting = meeting,
        classId = 0
    )

    /**
     * Meeting first selects classId 1, which delegates to TalkTimeCard.
     */
    constructor(meeting: Meeting, stats: TalkStats.Stats) : this(
        stats = stats,
        meeting = meeting,
        classId = 1
    )

    override fun invoke(p1: Any?, p2: Any?): Any {
        val composer = p1 as Composer
        // Low two bits equal to 2 mean the inputs are unchanged. If the composer is also skipping,
        // the previous output is kept and nothing below runs.
        if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else if (classId == 0) {
            // The header uses "person" only for exactly one entry. Zero or several give "people",
            // e.g. "3 people".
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
                // A speakerId the meeting can't resolve gives a null speaker. That row then uses
                // the theme's outline colour and passes null to SpeakerAvatar.
                val color = speaker?.let { speakerColor(it.colorIndex) }
                    ?: MaterialTheme.colorScheme.outline
                // share is read as a 0–1 fraction, e.g. 0.456 becomes 45.6 and rounds to 46. The
                // same value feeds the progress bar.
                val percent = (person.share * 100).roundToInt()
                val summary = listOf(
                    person.speakingMs.spoken(),
                    "turn".plural(person.turns),
                    "question".plural(person.questions),
                    "longest ${person.longestMs.spoken()}"
                ).joinToString(" · ")
                // clearAndSetSemantics drops the child texts' own semantics. Accessibility
                // services therefore read the whole row as the single description below.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clearAndSetSemantics {
                            // The description repeats the name, the rounded percent and the same
                            // summary string shown in the small text.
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
                        // The name takes the spare width through weight(1f), which pushes the
                        // percentage to the right edge.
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
                        // The empty drawStopIndicator lambda draws no end-of-track marker. The
                        // track is the bar colour at 15% alpha.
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
        } else {
            // classId 1 renders nothing itself and lets TalkTimeCard draw the whole card.
            TalkTimeCard(meeting, stats)
        }
        return Unit
    }
}
