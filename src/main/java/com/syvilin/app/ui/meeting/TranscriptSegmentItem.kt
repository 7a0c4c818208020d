/*
 * Draws one transcript row as a column: a header with the speaker badge and start time, the
 * segment text, then any bookmark and gap markers filed under the segment's id. The background
 * colour shows the row's strongest state, and a tap either plays from the segment or toggles it in
 * the selection, depending on whether anything is already selected. The row reads selection and
 * find on each recomposition. It writes speakerDialog only when the badge is tapped.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.GapMarker
import com.syvilin.app.ui.common.SpeakerBadge
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Interruption
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.transcript.TranscriptFormatter

@Composable
internal fun LazyItemScope.TranscriptSegmentItem(
    index: Int,
    items: List<TranscriptSegment>,
    currentMatchId: String?,
    activeId: String?,
    focusSegmentId: String?,
    vm: MeetingViewModel,
    selection: State<Set<String>>,
    matchColor: Color,
    marks: Map<String, List<Bookmark>>,
    gaps: Map<String, List<Interruption>>,
    meeting: Meeting,
    speakerDialog: MutableState<TranscriptSegment?>,
    find: MutableState<String>,
) {
    val seg = items[index]
    // This snapshot drives the colour and labels for this composition, while the click lambda
    // reads selection.value again at tap time.
    val selected = selection.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    // The order of these branches sets the priority. A selected row always shows
                    // primaryContainer, even if it is also the current match or the playing
                    // segment. A row that is both active and focused gets the tertiary tint.
                    seg.id in selected -> MaterialTheme.colorScheme.primaryContainer
                    seg.id == currentMatchId -> MaterialTheme.colorScheme.secondaryContainer
                    seg.id == activeId -> MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.5f)
                    // Focus shares its colour with the current find match, so the two look the
                    // same.
                    seg.id == focusSegmentId -> MaterialTheme.colorScheme.secondaryContainer
                    else -> MaterialTheme.colorScheme.surface
                },
                RectangleShape,
            )
            .combinedClickable(
                onClickLabel = if (selected.isEmpty()) "Play from here" else if (seg.id in selected) "Unselect" else "Select",
                onLongClickLabel = if (seg.id !in selected) "Select to ask, edit or share" else "Unselect",
                onClick = {
                    if (selection.value.isEmpty()) vm.playFromTap(seg)
                    else vm.toggleSelection(seg)
                },
                onLongClick = { vm.toggleSelection(seg) },
            )
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        val spk = meeting.speaker(seg.speakerId)
        val clock = TranscriptFormatter.timestamp(seg.startMs)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tapping the badge only stores this segment in speakerDialog.
            SpeakerBadge(spk, onClick = { speakerDialog.value = seg })
            Spacer(Modifier.width(8.dp))
            Text(clock, style = MaterialTheme.typography.labelSmall)
        }
        // Trimming stops stray spaces from blocking matches. A query shorter than two characters
        // after trimming highlights nothing.
        val q = find.value.trim()
        Text(
            text = buildAnnotatedString {
                val t = seg.text
                // The full text is appended first, and the styles are then laid over ranges of it.
                append(t)
                // Highlight every case-insensitive match of the find query.
                if (q.length >= 2) {
                    var i = 0
                    while (true) {
                        // For example, with q = "an" and t = "Ann and Dan", the search finds
                        // matches at 0, 4 and 9.
                        val m = t.indexOf(q, i, ignoreCase = true)
                        if (m < 0) break
                        addStyle(
                            SpanStyle(
                                fontWeight = FontWeight.SemiBold,
                                background = matchColor,
                            ),
                            m,
                            m + q.length,
                        )
                        // Resuming after the whole match keeps highlights from overlapping, so
                        // "aaaa" with "aa" yields 0 and 2. Because q has at least two characters,
                        // i always moves forward and the loop ends.
                        i = m + q.length
                    }
                }
            },
            style = MaterialTheme.typography.bodyLarge,
        )
        // Tapping a bookmark plays from its atMs. Segments with no entry in marks show no
        // bookmarks.
        marks[seg.id]?.forEach { bk ->
            BookmarkMarker(bk, onClick = { vm.play(bk.atMs) })
        }
        // Gap markers come after the bookmarks, and none show when gaps has no entry for this id.
        gaps[seg.id]?.forEach { gap -> GapMarker(gap) }
    }
}
