package com.syvilin.app.ui.recording

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.core.model.Meeting
import com.syvilin.core.transcript.TranscriptFormatter

/** The transcript so far, one line per segment, following the newest line as it arrives. */
@Composable
internal fun LiveTranscript(meeting: Meeting, modifier: Modifier = Modifier) {
    val segments = meeting.segments
    val listState = rememberLazyListState()
    LaunchedEffect(segments.size) { ScrollToLatestSegment(segments, listState).run() }
    if (segments.isEmpty()) {
        Box(modifier, contentAlignment = Alignment.Center) {
            Text(
                "The live transcript shows up here as people speak.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        return
    }
    LazyColumn(
        modifier,
        state = listState,
        contentPadding = PaddingValues(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(segments, key = { it.id }) { segment ->
            Column {
                // Lines not yet assigned to a speaker show only their time.
                val who = meeting.speaker(segment.speakerId)?.displayName
                Text(
                    listOfNotNull(who, TranscriptFormatter.timestamp(segment.startMs)).joinToString(" · "),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
                Text(segment.text, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
