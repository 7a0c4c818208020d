/*
 * Draws one piece of a meeting's clip button, chosen by classId, so the icon and the title come
 * from the same function.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.syvilin.core.model.Meeting

/**
 * 0: the share icon of the clip button; otherwise the meeting title on one line.
 */
@Composable
internal fun ClipButtonContent(meeting: Meeting, classId: Int) {
    // Any classId other than 0, negatives included, falls through to the title.
    when (classId) {
        0 -> Icon(
            Icons.Default.Share,
            contentDescription = if (meeting.audioPath != null) "Share an audio clip of this moment"
            else "Share what was said here",
            modifier = Modifier.size(20.dp),
        )

        else -> Text(meeting.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
