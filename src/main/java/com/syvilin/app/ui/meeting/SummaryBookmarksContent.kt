/*
 * Lists the meeting's bookmarks in a card, one row per bookmark, spaced 6 dp apart. Tapping a
 * marker hands the bookmark's millisecond offset to the transcript callback, and the clip button
 * asks the view model to clip that bookmark. Every row's clip button gets the same flag, true
 * while Busy.CLIP is in the busy set.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.core.model.Meeting

class SummaryBookmarksContent(
    private val meeting: Meeting,
    private val onOpenTranscriptAt: (Long) -> Unit,
    private val busy: Set<Busy>,
    private val vm: MeetingViewModel,
) {

    @Composable
    fun Content() {
        SectionCard("Your bookmarks", Icons.Outlined.Bookmark) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (bookmark in meeting.bookmarks) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the marker all row width left over, so the clip button
                        // sits at the row's end.
                        BookmarkMarker(bookmark, Modifier.weight(1f)) {
                            onOpenTranscriptAt(bookmark.atMs)
                        }
                        ClipButton(meeting, Busy.CLIP in busy) {
                            vm.clipBookmark(meeting, bookmark)
                        }
                    }
                }
            }
        }
    }
}
