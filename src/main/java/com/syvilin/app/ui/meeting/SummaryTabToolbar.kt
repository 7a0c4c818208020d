/*
 * Lays out a horizontally scrolling row of chips above the summary: the project chip, the note
 * format chip with its dropdown, an agenda chip while the agenda is blank, and a spinner while
 * notes are being written. SummaryToolbar reads the project and custom format lists from the view
 * model's flows and forwards every choice back to view model methods. FormatRow keeps its own open
 * or closed menu state. Each menu item closes the menu before it reports a meeting type, null for
 * the automatic choice, or a custom format.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.SummaryFormat
import com.syvilin.core.model.Meeting
import kotlinx.coroutines.launch

/** Project, note format and "Add agenda" chips above the summary; a spinner while the notes are written again. */
@Composable
internal fun SummaryToolbar(
    meeting: Meeting,
    busy: Set<Busy>,
    vm: MeetingViewModel,
    onOpenProject: (String) -> Unit,
    onOpenFormats: () -> Unit,
    onAddAgenda: () -> Unit,
) {
    // collectAsState recomposes the toolbar whenever the view model emits a new project or custom
    // format list.
    val projects by vm.projects.collectAsState()
    val customFormats by vm.customFormats.collectAsState()
    // While Busy.INSIGHTS is in the busy set, the format and agenda chips are disabled, so neither
    // can be changed while the notes are being written.
    val writing = Busy.INSIGHTS in busy
    // The row scrolls sideways, so extra chips stay reachable on narrow screens instead of being
    // squeezed.
    Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
        // createProject is launched on the view model's scope, so the chip's callback returns at
        // once and the work is not tied to this composition.
        ProjectChip(meeting, projects, vm::setProject, onOpenProject) { name, words, about ->
            vm.viewModelScope.launch { vm.createProject(name, words, about) }
        }
        Spacer(Modifier.width(8.dp))
        FormatRow(meeting, customFormats, !writing, vm::setMeetingType, vm::setCustomFormat, onOpenFormats)
        // The chip shows only while the agenda is empty or whitespace, so it disappears once an
        // agenda exists.
        if (meeting.agenda.isBlank()) {
            Spacer(Modifier.width(8.dp))
            AssistChip(onAddAgenda, ComposableSingletonsMeetingTabsLambda4.lambda31, enabled = !writing)
        }
        // The spinner and its text use the same writing flag that disables the chips.
        if (writing) {
            Spacer(Modifier.width(12.dp))
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(6.dp))
            Text("Writing again…", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The note format on a chip; its menu picks the automatic choice, a meeting type or a custom format, or opens the formats settings. */
@Composable
internal fun FormatRow(
    meeting: Meeting,
    customFormats: List<CustomFormat>,
    enabled: Boolean,
    onType: (MeetingType?) -> Unit,
    onCustom: (CustomFormat) -> Unit,
    onOpenFormats: () -> Unit,
) {
    // The menu's open state is remembered but not saveable.
    val menuOpen = remember { mutableStateOf(false) }
    // The label counts as automatic only when no type is set and formatId matches no custom
    // format. For example, with type null, formatId "x" and custom ids "a" and "b", auto is true;
    // with formatId "a" it is false.
    val auto = meeting.type == null && customFormats.none { it.id == meeting.formatId }
    Box {
        // Tapping the chip only opens the menu. Any change comes from a menu item.
        AssistChip(
            { menuOpen.value = true },
            formatLabel(SummaryFormat.of(meeting, customFormats), auto),
            enabled = enabled,
            trailingIcon = agendaCardLambda4[9],
        )
        DropdownMenu(menuOpen.value, { menuOpen.value = false }) {
            // The automatic item shows the label that SummaryFormat.guess would choose now, and it
            // passes null to onType to clear the type.
            DropdownMenuItem(
                { Text("Auto (${SummaryFormat.guess(meeting, customFormats).label})") },
                { menuOpen.value = false; onType(null) },
            )
            // There is one item per MeetingType entry, in declaration order, followed by the
            // custom formats in list order.
            MeetingType.entries.forEach { type ->
                DropdownMenuItem({ FormatRowTypeLabel(type, 0) }, { menuOpen.value = false; onType(type) })
            }
            customFormats.forEach { format ->
                DropdownMenuItem({ FormatRowFormatItem(format, 0) }, { menuOpen.value = false; onCustom(format) })
            }
            HorizontalDivider()
            // Below the divider, the last item receives both onOpenFormats and the menu state.
            DropdownMenuItem(agendaCardLambda4[19], { MeetingScreenExternalLambda15(onOpenFormats, menuOpen, 1)() })
        }
    }
}
