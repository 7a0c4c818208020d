/*
 * Holds fixed composable content lambdas that buttons and one lazy-list header on the meeting
 * screen take as their slot content. Each is a top-level val, so its lambda object is created once
 * and shared by every caller rather than rebuilt at each call site. The RowScope lambdas run
 * inside a button's row, placing their children side by side; gapsHeaderItem runs in a
 * LazyItemScope instead. None holds state or needs any call order.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Static content lambdas for the meeting screen's buttons and list headers.

internal val editAgendaButtonContent: @Composable RowScope.() -> Unit = {
    Text("Edit agenda")
}

/**
 * "Save" also appears at 42, 90 and 118 as separate vals, so relabelling one of them leaves the
 * others unchanged.
 */
internal val saveAgendaButtonContent: @Composable RowScope.() -> Unit = {
    Text("Save")
}

internal val cancelAgendaButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val tryAgainButtonContent: @Composable RowScope.() -> Unit = {
    Text("Try again")
}

internal val saveButtonContent: @Composable RowScope.() -> Unit = {
    Text("Save")
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Close")
}

/**
 * Follows the icon, 4.dp spacer, label pattern used by the other icon buttons. The null
 * contentDescription keeps the icon out of accessibility announcements, so the text alone names
 * the button. 18.dp shrinks the icon below Material's default 24.dp so it sits closer to the
 * label's height.
 */
internal val redetectSpeakersIconButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Refresh, null, Modifier.size(18.dp))
    Spacer(Modifier.width(4.dp))
    Text("Re-detect speakers")
}

/**
 * With no size modifier, this icon keeps Material's default 24.dp, which is larger than the 18.dp
 * and 16.dp icons elsewhere in this file.
 */
internal val askAiButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.QuestionAnswer, null)
    Spacer(Modifier.width(4.dp))
    Text("Ask AI")
}

internal val speakerButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Person, null)
    Spacer(Modifier.width(4.dp))
    Text("Speaker")
}

internal val editButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Edit, null)
    Spacer(Modifier.width(4.dp))
    Text("Edit")
}

internal val copyButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.ContentCopy, null)
    Spacer(Modifier.width(4.dp))
    Text("Copy")
}

internal val shareClipButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Share, null)
    Spacer(Modifier.width(4.dp))
    Text("Share clip")
}

internal val saveEditButtonContent: @Composable RowScope.() -> Unit = {
    Text("Save")
}

internal val closeDialogButtonContent: @Composable RowScope.() -> Unit = {
    Text("Close")
}

internal val dismissButtonContent: @Composable RowScope.() -> Unit = {
    Text("Dismiss")
}

internal val suggestNamesButtonContent: @Composable RowScope.() -> Unit = {
    Text("Suggest names")
}

/**
 * Text-only version of the same label as redetectSpeakersIconButtonContent, for places that show
 * no icon.
 */
internal val redetectSpeakersButtonContent: @Composable RowScope.() -> Unit = {
    Text("Re-detect speakers")
}

internal val newSpeakerButtonContent: @Composable RowScope.() -> Unit = {
    Text("New speaker")
}

internal val cancelSpeakerButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

internal val saveSpeakerButtonContent: @Composable RowScope.() -> Unit = {
    Text("Save")
}

/**
 * The colour comes from MaterialTheme.colorScheme.error when the lambda composes, so it follows
 * the active theme.
 */
internal val deleteLineButtonContent: @Composable RowScope.() -> Unit = {
    Text("Delete line", color = MaterialTheme.colorScheme.error)
}

internal val cancelDeleteButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}

/**
 * Uses the same refresh icon as the re-detect button, but at 16.dp instead of 18.dp.
 */
internal val retryIconButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Refresh, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Try again")
}

internal val clearConversationButtonContent: @Composable RowScope.() -> Unit = {
    Text("Clear conversation")
}

internal val generateSummaryButtonContent: @Composable RowScope.() -> Unit = {
    Text("Generate summary")
}

internal val stopButtonContent: @Composable RowScope.() -> Unit = {
    Text("Stop")
}

internal val findGapsButtonContent: @Composable RowScope.() -> Unit = {
    Text("Find gaps & questions")
}

/**
 * Because it is a LazyItemScope lambda, it can only serve as the content of a lazy list item, not
 * as a button's content.
 */
internal val gapsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text("Gaps", style = MaterialTheme.typography.titleMedium)
}

/**
 * Matches the 16.dp icon size of retryIconButtonContent.
 */
internal val askAiFillButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.AutoAwesome, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Ask AI to help fill it")
}
