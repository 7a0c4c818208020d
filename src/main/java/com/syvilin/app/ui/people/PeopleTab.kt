package com.syvilin.app.ui.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.syvilin.app.appContainer
import com.syvilin.app.ui.common.EmptyState

/**
 * The People tab: a "Search people" field over the directory of people named in meetings or voice
 * memory, one card per person; a tap opens the person's page by name.
 */
@Composable
fun PeopleTab(onOpenPerson: (String) -> Unit, modifier: Modifier = Modifier) {
    val container = appContainer()
    val vm: PeopleViewModel = viewModel { PeopleViewModel(container) }
    val people by vm.people.collectAsStateWithLifecycle()
    val query = rememberSaveable { mutableStateOf("") }
    val shown = people.filter { it.name.contains(query.value.trim(), ignoreCase = true) }
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                placeholder = { Text("Search people") },
                singleLine = true,
            )
        }
        // An empty directory means no people exist yet; otherwise the search excluded them all.
        if (shown.isEmpty()) {
            item {
                EmptyState(
                    Icons.Filled.Groups,
                    if (people.isEmpty()) "No people yet" else "No matches",
                    "Name speakers in your meetings (or let the AI suggest names) and they appear here with their meetings and commitments.",
                )
            }
        }
        PersonItemContent(shown) { onOpenPerson(it.name) }
    }
}
