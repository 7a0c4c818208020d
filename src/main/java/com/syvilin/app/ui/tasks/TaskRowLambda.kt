/*
 * Supplies the body of a card as one composable function object whose kind is fixed by classId at
 * construction: a task row for a tracked action item, a radio-choice row, or a title row ending in
 * a check icon or a button. Both constructors pack their arguments into the same five private
 * fields, so what content, onToggle, onEdit and overdue mean depends on the kind, and invoke casts
 * them back to match. Each branch draws a Row whose weighted Column takes the space left beside
 * the fixed-size controls.
 */
package com.syvilin.app.ui.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.setup.`ComposableSingletons$SetupScreenKt`
import com.syvilin.core.model.ActionItem
import com.syvilin.core.tasks.ActionItems
import java.time.LocalDate

/**
 * Card content lambdas: [classId] 0 draws a task row, 1 a radio-button row with a title and subtitle,
 * any other value a title/subtitle row ending in either a check icon or a button.
 */
class TaskRowLambda private constructor(
  private val classId: Int,
  private val content: Any?,
  private val onToggle: Any?,
  private val onEdit: () -> Unit,
  private val overdue: Boolean,
) : Function3<ColumnScope, Composer, Int, Unit> {
  constructor(tracked: ActionItems.Tracked, onToggle: (Boolean) -> Unit, onEdit: () -> Unit, overdue: Boolean) : this(0, tracked, onToggle, onEdit, overdue)

  /**
   * Reuses the fields for the text rows: the title goes into content, the subtitle into onToggle,
   * the click handler into onEdit and the selection flag into overdue, while the caller's classId
   * picks the row kind.
   */
  constructor(title: String, subtitle: String, selected: Boolean, onClick: () -> Unit, classId: Int) : this(classId, title, subtitle, onClick, selected)

  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
  ) {
    // Each branch first checks whether it may skip drawing and, if so, jumps to the end of its
    // group so nothing is recomposed.
    when (classId) {
    0 -> {
      if (changed and 0x11 == 16 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        // content holds a Tracked only for kind 0, which the first constructor sets.
        val tracked = content as ActionItems.Tracked
        Row(modifier = Modifier.padding(top = 4.dp, end = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
          // The box mirrors the item's done flag, and ticking it passes the new checked value to
          // onToggle rather than changing the item here.
          Checkbox(checked = tracked.item.done, onCheckedChange = onToggle as (Boolean) -> Unit)
          // Weight 1 lets the text column fill the width between the checkbox and the edit button,
          // so long text wraps instead of pushing the button out.
          Column(modifier = Modifier.weight(1.0f, fill = true)) {
            val item: ActionItem = tracked.item
            val text: String = item.task
            val style: TextStyle = MaterialTheme.typography.bodyLarge
            val textDecoration: TextDecoration? = if (item.done) TextDecoration.LineThrough else null
            Text(text = text, textDecoration = textDecoration, style = style)
            val date: LocalDate? = tracked.due
            // Prefer the resolved due date, fall back to the raw due-date text of the item.
            val due: String? = if (date != null) "due ${dueLabel(date)}" else item.dueDate?.let { "due $it" }
            val priority: String? = item.priority
            val prio: String? = if (priority != null && priority.isNotBlank()) "$priority priority" else null
            val from: String = "from ${tracked.meetingTitle}"
            // Null parts are dropped before joining, and the "from" part is always present, so
            // meta is never empty; e.g. owner null, no resolved date, raw due text "Friday",
            // priority "high" and meeting "Weekly sync" give "due Friday · high priority · from
            // Weekly sync". A blank priority is left out just like a null one.
            val meta: String = arrayOf(item.owner, due, prio, from).filterNotNull().joinToString(separator = " · ")
            val style_1: TextStyle = MaterialTheme.typography.bodySmall
            val color: Color
            // Overdue items show the meta line in the theme's error color and others in the muted
            // onSurfaceVariant color; each choice sits in its own replace group, so switching
            // between them replaces that group's contents.
            if (overdue) {
              composer.startReplaceGroup(-1657959376)
              color = MaterialTheme.colorScheme.error
            } else {
              composer.startReplaceGroup(-1657958181)
              color = MaterialTheme.colorScheme.onSurfaceVariant
            }
            composer.endReplaceGroup()
            Text(text = meta, color = color, style = style_1)
          }
          // onEdit takes no arguments, so the caller must already know which item it edits.
          IconButton(onClick = onEdit, content = `ComposableSingletons$TasksTabKt`.lambda_3)
        }
      }
    }
    1 -> {
      if (changed and 0x11 == 16 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
          // Here overdue holds the selected flag and onEdit the click handler, as set by the
          // second constructor.
          RadioButton(selected = overdue, onClick = onEdit)
          Spacer(modifier = Modifier.width(8.dp))
          Column(modifier = Modifier.weight(1.0f, fill = true)) {
            // content and onToggle carry the title and subtitle strings in both text-row kinds.
            Text(text = content as String, style = MaterialTheme.typography.titleSmall)
            Text(text = onToggle as String, style = MaterialTheme.typography.bodySmall)
          }
        }
      }
    }
    else -> {
      if (changed and 0x11 == 16 && composer.skipping) {
        composer.skipToGroupEnd()
      } else {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
          Column(modifier = Modifier.weight(1.0f, fill = true)) {
            Text(text = content as String, style = MaterialTheme.typography.titleSmall)
            Text(text = onToggle as String, style = MaterialTheme.typography.bodySmall)
          }
          // The selected flag picks the trailing control: a primary-tinted check icon when it is
          // set, otherwise a tonal button that runs onEdit.
          if (overdue) {
            composer.startReplaceGroup(1153492713)
            Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = "Allowed", tint = MaterialTheme.colorScheme.primary)
            composer.endReplaceGroup()
          } else {
            composer.startReplaceGroup(1153632027)
            FilledTonalButton(onClick = onEdit, content = `ComposableSingletons$SetupScreenKt`.lambda_9)
            composer.endReplaceGroup()
          }
        }
      }
    }
    }
  }
}
