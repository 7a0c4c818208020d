/*
 * Small stateless composables for an ask-scope chip and an agenda title: a plain chip label, a
 * dropdown chevron whose spoken description comes from that label, a padded column of markdown
 * above a short progress bar, and a title whose wording depends on whether the agenda text is
 * blank.
 */
package com.syvilin.app.ui.ask

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.MarkdownText

@Composable
internal fun AskScopeChipLabel(label: String) {
    Text(label)
}

@Composable
internal fun AskScopeChipChevron(label: String) {
    // The description lowercases the label, so "Project" is read as "Choose project".
    Icon(
        Icons.Filled.ArrowDropDown,
        contentDescription = "Choose ${label.lowercase()}",
        modifier = Modifier.size(18.dp),
    )
}

/** Markdown text above a short indeterminate progress bar. */
@Composable
internal fun AskScopeProgressContent(label: String) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        MarkdownText(label)
        // A fixed 48dp width keeps the bar short whatever the text above it.
        LinearProgressIndicator(modifier = Modifier.width(48.dp))
    }
}

@Composable
internal fun AskAgendaTitle(agenda: String) {
    // Whitespace-only text also counts as blank, so "  " shows "Add an agenda".
    Text(if (agenda.isBlank()) "Add an agenda" else "Edit agenda")
}
