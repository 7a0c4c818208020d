/*
 * Renders one of several small Compose fragments chosen by an integer id, each reading or writing
 * a single shared MutableState whose value type depends on that id. The host builds an instance
 * with a state and an id, then calls it like a function during composition. Input branches write
 * back into the same state, so any other fragment built over that state recomposes with the new
 * value.
 */
package com.syvilin.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.schedule.REMINDERS
import com.syvilin.app.ui.schedule.ScheduleViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * Shared content blocks for several screens; [classId] picks the block and
 * [state] is the single piece of state that block reads.
 */
@Suppress("UNCHECKED_CAST")
internal class HomeScreenContent(
    private val state: MutableState<*>,
    private val classId: Int,
) {
  @Composable
  operator fun invoke(scope: Any?) {
    // Each branch casts the state to its own expected type, so pairing an id with a state of
    // another type throws a ClassCastException during composition.
    when (classId) {
      // Badge for the due-task count, shown only when something is due
      0 -> {
        // Casting through Number accepts Int or Long alike; a count of zero or below draws
        // nothing.
        if ((state.value as Number).toInt() > 0) {
          // A second instance over the same state with id 1 draws the number inside the badge.
          Badge { HomeScreenContent(state, 1)(this) }
        }
      }
      1 -> {
        Text((state.value as Number).toInt().toString())
      }
      2 -> {
        // A blank query, whether empty or all whitespace, picks the first-run hint instead of the
        // no-results text.
        val query = state.value as String
        EmptyState(
          Icons.Filled.EditNote,
          if (query.isBlank()) "No notes yet" else "No matches",
          if (query.isBlank()) "Type or dictate notes and let AI tidy, summarise and pull out action items." else "Try a different search.",
        )
      }
      3 -> {
        // The unchecked cast lets typed text be written straight into the caller's state.
        val query = state as MutableState<String>
        OutlinedTextField(
          value = query.value,
          onValueChange = { query.value = it },
          modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
          placeholder = { Text("Search people") },
          singleLine = true,
        )
      }
      4 -> {
        // Here the state holds a list: if it is empty the title is "No people yet", otherwise "No
        // matches".
        EmptyState(
          Icons.Filled.Groups,
          if ((state.value as List<*>).isEmpty()) "No people yet" else "No matches",
          "Name speakers in your meetings (or let the AI suggest names) and they appear here with their meetings and commitments.",
        )
      }
      5 -> {
        // The flag drives a two-tap delete, and true shows the confirming prompt.
        Text(
          if (state.value as Boolean) "Tap again to delete (meetings are kept)" else "Delete project",
          color = MaterialTheme.colorScheme.error,
        )
      }
      6 -> {
        val remind = state as MutableState<Int>
        // Selecting a chip stores its minutes, so a chip is highlighted only while the state
        // equals that entry.
        for (minutes in REMINDERS) {
          FilterChip(
            selected = remind.value == minutes,
            onClick = { remind.value = minutes },
            label = { Text("$minutes min") },
          )
        }
      }
      7 -> {
        val days = state as MutableState<Set<Int>>
        // Day values run from 1 for Monday to 7 for Sunday. A tap builds a new set, so with {1, 3}
        // tapping Wednesday gives {1} and tapping it again gives {1, 3}.
        for (d in DayOfWeek.entries) {
          FilterChip(
            selected = days.value.contains(d.value),
            onClick = { days.value = if (d.value in days.value) days.value - d.value else days.value + d.value },
            label = { Text(d.getDisplayName(TextStyle.NARROW, Locale.getDefault())) },
          )
        }
      }
      8 -> {
        val s = state.value as ScheduleViewModel.State
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
          Icon(Icons.Filled.CalendarMonth, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
          Spacer(Modifier.width(12.dp))
          // Weight makes the text column take the leftover width, which keeps the arrow at the
          // row's end.
          Column(modifier = Modifier.weight(1f)) {
            Text("Calendar meetings", style = MaterialTheme.typography.titleSmall)
            Text(
              if (s.calendarOn) "Recorded by themselves, and listed above" else "Off: turn on to record meetings from your calendar too",
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.bodySmall,
            )
          }
          Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null)
        }
      }
      9 -> {
        val query = state as MutableState<String>
        OutlinedTextField(
          value = query.value,
          onValueChange = { query.value = it },
          modifier = Modifier.fillMaxWidth(),
          placeholder = { Text("Search settings") },
          leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
          singleLine = true,
        )
      }
      10 -> {
        Text(
          "Nothing in Settings matches \"${(state.value as String).trim()}\".",
          style = MaterialTheme.typography.bodyMedium,
        )
      }
      else -> {
        // Every id not matched above lands here; a null date shows the prompt to set one.
        val due = state.value as LocalDate?
        Text(due?.let { "Due " + dueLabel(it) } ?: "Set due date")
      }
    }
  }
}
