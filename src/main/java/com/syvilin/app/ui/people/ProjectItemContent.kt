/*
 * Adds one lazy list entry per project item. Each entry is drawn by Dated, which receives the
 * person-opening callback.
 */
package com.syvilin.app.ui.people

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.syvilin.core.people.People.Person
import com.syvilin.core.projects.Projects.Item

internal fun LazyListScope.ProjectItemContent(
    items: List<Item>,
    onOpenPerson: (Person) -> Unit,
) = items(items) { item -> Dated(item, onOpenPerson) }
