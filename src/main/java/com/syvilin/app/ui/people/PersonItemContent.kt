/*
 * Adds one clickable card per person to a lazy list. Each card shows an avatar, the name and a
 * one-line summary. The summary covers meetings, the last time seen, open tasks and whether a
 * voice profile exists. Clicking a card passes that person to the supplied callback.
 */
package com.syvilin.app.ui.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.NameAvatar
import com.syvilin.core.people.People.Person

internal fun LazyListScope.PersonItemContent(
    items: List<Person>,
    onOpenPerson: (Person) -> Unit,
) = items(items) { person ->
    val onClick = remember(onOpenPerson, person) { { onOpenPerson(person) } }
    // The click lambda above is remembered per callback and person. Across recompositions the
    // clickable modifier gets the same instance until either one changes.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClickLabel = "Open ${person.name}'s page", onClick = onClick),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NameAvatar(person.name)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the avatar and spacer.
            Column(modifier = Modifier.weight(1f)) {
                val meetings = "${person.meetings.size} meeting${if (person.meetings.size == 1) "" else "s"}"
                val last = person.lastSeen?.let { "last ${date(it)}" }
                // Open tasks show only when there is at least one. Zero becomes null and is
                // dropped from the summary.
                val open = person.openItems.size
                    .takeIf { it > 0 }
                    ?.let { "$it open task${if (it == 1) "" else "s"}" }
                val voice = "voice remembered".takeIf { person.voiceProfileId != null }
                // Null parts are skipped. A person with 2 meetings, no last-seen date, no open
                // tasks and no voice profile shows just "2 meetings".
                val summary = listOfNotNull(meetings, last, open, voice).joinToString(" · ")
                Text(person.name, style = MaterialTheme.typography.titleMedium)
                Text(
                    summary,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
