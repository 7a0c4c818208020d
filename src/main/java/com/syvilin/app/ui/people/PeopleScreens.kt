/*
 * Composable pieces of a person's page. The label of an "ask AI" button can only be used inside a
 * row. The heading and the completed-task line are lazy list items. All three read their counts
 * and name from the given person.
 */
package com.syvilin.app.ui.people

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.common.SectionTitle
import com.syvilin.core.people.People.Person

@Composable
internal fun RowScope.AskAiButtonContent(person: Person) {
    // The icon has no content description; the text beside it carries the label.
    Icon(
        imageVector = Icons.Default.QuestionAnswer,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(8.dp))
    // Uses the text before the first space as the first name: "Ada Lovelace" gives "Ask AI about
    // Ada". A name without a space is used whole.
    Text("Ask AI about ${person.name.substringBefore(' ')}")
}

@Composable
internal fun LazyItemScope.OpenTasksHeader(person: Person) {
    SectionTitle("Open tasks · ${person.openItems.size}")
}

@Composable
internal fun LazyItemScope.DoneTasksText(person: Person) {
    // Plural by count: 1 gives "1 completed task", while 0 or 3 give "0 completed tasks" or "3
    // completed tasks".
    Text(
        "${person.doneItems.size} completed task${if (person.doneItems.size == 1) "" else "s"}",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(top = 8.dp),
    )
}
