package com.syvilin.app.ui.meeting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Meeting
import com.syvilin.core.transcript.TranscriptFormatter

/** A section card that folds away; folded or not is kept per meeting and title. */
@Composable
internal fun FoldedCard(title: String, icon: ImageVector, meetingId: String, content: @Composable ColumnScope.() -> Unit) {
    var open by rememberSaveable(meetingId, title) { mutableStateOf(false) }
    SectionCard(title, icon, Modifier.clickable { open = !open }) {
        if (open) content()
        Icon(
            if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            if (open) "Fold" else "Unfold",
            Modifier.align(Alignment.CenterHorizontally),
        )
    }
}

/** Shares an audio clip of one moment; a spinner while a clip is being made. */
@Composable
internal fun ClipButton(meeting: Meeting, busy: Boolean, onClick: () -> Unit) {
    if (busy) CircularProgressIndicator(Modifier.padding(12.dp).size(20.dp), strokeWidth = 2.dp)
    else IconButton(onClick) { ClipButtonContent(meeting, 0) }
}

/** A bookmark's time and note; tapping it jumps there. */
@Composable
internal fun BookmarkMarker(bookmark: Bookmark, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(modifier.clickable(onClick = onClick).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Bookmark, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Text(
            TranscriptFormatter.timestamp(bookmark.atMs) + if (bookmark.note.isNotBlank()) "  ${bookmark.note}" else "",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
