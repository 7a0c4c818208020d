package com.syvilin.app.ui.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * The filter row under the header: an "Anyone" chip, one chip per owner
 * (at most 12) and a "Show done" chip. FlowRow wraps so a long owner list
 * flows onto additional lines.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LazyItemScope.TasksFilterRow(
    vm: TasksViewModel,
    owners: List<String>,
    showDone: State<Boolean>,
    owner: State<String?>,
) {
    // FlowRow wraps chips onto further lines instead of clipping them, so every chip stays
    // reachable however many owner chips there are.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(
            selected = owner.value == null,
            onClick = remember(vm) { { vm.setOwner(null) } },
            label = { Text("Anyone") },
        )
        // Owners past the twelfth get no chip. A name listed twice gets two chips that select and
        // deselect together.
        for (o in owners.take(12)) {
            // Clicking the selected owner clears the filter. owner.value is read at click time, so
            // the remembered lambda never acts on a stale selection.
            FilterChip(
                selected = owner.value == o,
                onClick = remember(vm, owner, o) { { vm.setOwner(if (owner.value == o) null else o) } },
                label = { Text(o) },
            )
        }
        // Reads showDone at click time, so the remembered lambda always flips the current value.
        FilterChip(
            selected = showDone.value,
            onClick = remember(vm, showDone) { { vm.setShowDone(!showDone.value) } },
            label = { Text("Show done") },
        )
    }
}
