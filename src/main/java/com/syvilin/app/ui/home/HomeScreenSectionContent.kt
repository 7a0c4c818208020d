/*
 * Renders one of three home screen sections chosen by kind, all driven by one callback built from
 * onAskAll. Kind 0 is the search banner, kind 1 the projects list, and any other kind a full-width
 * clickable card. query is star-typed because what it holds depends on kind: a String for the
 * banner, a nullable list of project overviews for the projects list, and whatever
 * SectionCardContent reads for the card.
 */
package com.syvilin.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.core.projects.Projects

class HomeScreenSectionContent(
    private val onAskAll: Function1<*, Unit>,
    private val query: MutableState<*>,
    private val kind: Int
) {
    // The receiver is the item scope for kinds 0 and 2, and the scaffold padding for kind 1.
    @Composable
    fun Content(receiver: Any?) {
        // The star-projected function is cast to take Any?, so each kind can pass its own
        // argument: the trimmed query, a project id, or null.
        @Suppress("UNCHECKED_CAST")
        val callback = onAskAll as (Any?) -> Unit
        when (kind) {
            // Search banner: ask all meetings about the query.
            0 -> {
                // The shown text and the sent text are both trimmed, so a query of "  budget "
                // shows budget in quotes and asks about budget; the click lambda reads query again
                // at click time.
                val bannerBody = "\"${(query.value as String).trim()}\""
                BannerCard(
                    icon = { Icon(Icons.Rounded.AutoAwesome, contentDescription = null) },
                    title = "Ask all meetings",
                    body = bannerBody,
                    onClick = { callback((query.value as String).trim()) }
                )
            }
            // Projects list, split into active and archived.
            1 -> {
                // A receiver that is not PaddingValues throws ClassCastException here; the padding
                // is applied to both the empty state and the list.
                val padding = receiver as PaddingValues
                @Suppress("UNCHECKED_CAST")
                val groups = query.value as List<Projects.Overview>?
                if (groups != null) {
                        if (groups.isEmpty()) EmptyState(
                            icon = Icons.Rounded.Folder,
                            title = "No projects yet",
                            body = "Group meetings by project or client. Each project gets a page with its decisions, open actions and meetings, and you can ask about just its meetings.",
                            modifier = Modifier.padding(padding)
                        )
                        else {
                            // Each overview lands in exactly one of the two lists by its archived
                            // flag, and both lists keep the input order.
                            val active = groups.filter { !it.project.archived }
                            val archived = groups.filter { it.project.archived }
                            val gap = 8.dp
                            val contentPadding = PaddingValues(16.dp, gap, 16.dp, 96.dp)
                            LazyColumn(modifier = Modifier.padding(padding).fillMaxSize(), contentPadding = contentPadding, verticalArrangement = Arrangement.spacedBy(gap)) {
                                // Active projects are keyed by project id, so duplicate ids would
                                // be rejected by the lazy list.
                                items(
                                    items = active,
                                    key = { it.project.id }
                                ) { group ->
                                    ProjectCard(group = group, onOpen = { callback(group.project.id) })
                                }
                                // Archived projects get no rows of their own; they are folded into
                                // a single ArchivedHeader item after the active ones, added only
                                // if any exist.
                                if (archived.isNotEmpty()) {
                                    item { ArchivedHeader(archived, callback) }
                                }
                            }
                        }
                    }
            }
            // Full-width clickable card.
            else -> {
                // The whole card clicks through with callback(null), and receiver is not used in
                // this branch.
                Card(
                    modifier = Modifier.fillMaxWidth().clickable { callback(null) },
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)
                ) {
                    SectionCardContent(query)
                }
            }
        }
    }
}
