/*
 * Draws one lazy-list card for the weekly recap: an explanation when no recap exists, or its
 * sections and write time when one does, then a write button, a progress spinner and any error.
 * The recap, week view, busy flag and error text arrive separately, three of them as State objects
 * read during composition, so the card recomposes when they change. Both buttons send clicks to
 * vm.write. The stale note is worked out from the week view's own recap and meetings, not from the
 * recap parameter.
 */
package com.syvilin.app.ui.recap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.core.recap.WeeklyRecap
import java.text.DateFormat
import java.util.Date

@Composable
internal fun LazyItemScope.RecapCardItem(
    recap: WeeklyRecap?,
    viewDelegate: State<WeekView>,
    vm: RecapViewModel,
    busyDelegate: State<Boolean>,
    errorDelegate: State<String?>,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Whether existing is null decides both the body shown here and which button label the
            // row below uses.
            val existing = recap
            if (existing == null) {
                Text(
                    "The AI reads the notes of this week's meetings and " +
                        "writes what happened, what was decided and what to follow up.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // A blank overview is left out, so the section lists come first.
                if (existing.overview.isNotBlank()) {
                    Text(existing.overview, style = MaterialTheme.typography.bodyLarge)
                }
                RecapList("Decisions", existing.decisions)
                RecapList("Themes", existing.themes)
                RecapList("Risks and blockers", existing.risks)
                RecapList("Follow up", existing.followUps)

                // createdAt is taken as epoch milliseconds and shown as a medium date with a short
                // time in the default locale.
                val when_ = DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(Date(existing.createdAt))
                val view = viewDelegate.value
                val viewRecap = view.recap
                // The recap is stale when the week's meetings differ from the ones it was written from
                val stale =
                    viewRecap != null &&
                        viewRecap.meetingIds.toSet() !=
                        view.meetings.map { it.id }.toSet()
                val suffix = if (stale) " · meetings have changed since" else ""
                Text(
                    "Written $when_$suffix",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Both buttons call vm.write and are disabled while busy, so a second write can't
            // start during the first; only the style and label differ.
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (existing == null) {
                    FilledTonalButton(
                        onClick = vm::write,
                        enabled = !busyDelegate.value,
                    ) { Text("Write recap") }
                } else {
                    TextButton(
                        onClick = vm::write,
                        enabled = !busyDelegate.value,
                    ) { Text("Write again") }
                }
                // The spinner sits beside the button only while busy.
                if (busyDelegate.value) {
                    Spacer(Modifier.width(12.dp))
                    CircularProgressIndicator(
                        Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }

            // Error text shows whenever it is non-null, whether or not a recap exists.
            errorDelegate.value?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
