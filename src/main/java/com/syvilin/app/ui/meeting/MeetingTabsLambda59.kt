/*
 * Holds fixed composable content for the meeting screen: a questions heading and a muted hint for
 * lazy-list items, plus four button labels.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is an object property, so it is created once and the same instance is reused
 * wherever it is passed.
 */
internal object MeetingTabsLambda59 {
    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    val questionsHeader : @Composable (LazyItemScope.() -> Unit) = 
            { Text("Questions for you", style = MaterialTheme.typography.titleMedium) }


    val answersHint : @Composable (LazyItemScope.() -> Unit) = 
            {
                Text(
                    "Your answers are saved with the meeting and used by the summary and Ask AI.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }


    /**
     * The RowScope receiver matches a Material button's content slot.
     */
    val saveAnswerLabel : @Composable (RowScope.() -> Unit) = { Text("Save answer") }


    val updateSummaryLabel : @Composable (RowScope.() -> Unit) = { Text("Update summary with answers") }


    val detectSpeakersLabel : @Composable (RowScope.() -> Unit) = { Text("Detect speakers") }


    val justMeLabel : @Composable (RowScope.() -> Unit) = { Text("It was just me") }

}
