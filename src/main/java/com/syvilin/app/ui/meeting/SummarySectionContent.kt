/*
 * Shows one generic insight section as a card headed by the section's title under a fixed agenda
 * icon, with its items as a bulleted list.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.runtime.Composable
import com.syvilin.app.ui.common.BulletList
import com.syvilin.app.ui.common.SectionCard
import com.syvilin.core.model.InsightSection

class SummarySectionContent(private val section: InsightSection) {

    @Composable
    fun Content() {
        SectionCard(section.title, Icons.Outlined.ViewAgenda) {
            BulletList(section.items)
        }
    }
}
