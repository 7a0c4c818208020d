/*
 * Shows the unanswered count as decimal text; the RowScope receiver limits calls to row-scoped
 * content such as the Badge lambda.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.UnansweredBadgeText(unanswered: Int) {
    Text(unanswered.toString())
}
