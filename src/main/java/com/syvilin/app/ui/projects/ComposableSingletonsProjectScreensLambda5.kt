/*
 * Renders the list headers, empty-state message and action-button content of the project screens,
 * chosen by the integer classId that each shared companion instance carries. Content() switches on
 * that id: ids 0 to 5 each have a branch, and 6, or any other id, reaches the ask branch. Ids 2
 * and 3 delegate to SectionTitle, so their look comes from that shared composable.
 */
package com.syvilin.app.ui.projects

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.QuestionAnswer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.app.ui.common.SectionTitle
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ComposableSingletonsProjectScreensLambda5(
    private val classId: Int,
) {
    @Composable
    fun Content() {
      when(classId) {
        0 ->{
                    // The 12 dp top padding opens a gap between this header and the item above it
                    // in the list.
                    Text(
                        "Finished",
                        modifier = Modifier.padding(top = 12.dp),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
        1 ->{
                    // bodyMedium in onSurfaceVariant makes the empty-state text quieter than the
                    // primary-colored headers.
                    Text(
                        "No meetings yet. Put a meeting in this project from its summary, give a schedule this project, or add title words.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
        2 ->{
                    SectionTitle("Risks raised lately")
                }
        3 ->{
                    SectionTitle("Meetings")
                }
        4 ->{
                    Text("Save")
                }
        5 ->{
                    Text("Cancel")
                }
        else ->{
                    // This branch emits three children with no layout of its own, so its only
                    // shown caller, lambda-9, must place them in a row. The 18 dp icon and 8 dp
                    // spacer set the spacing.
                    Icon(
                        imageVector = Icons.Outlined.QuestionAnswer,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(text = "Ask about this project")
                }
      }
    }
    /**
     * Ids 0 to 6 reach every branch.
     */
    companion object {
        @JvmStatic val finished = ComposableSingletonsProjectScreensLambda5(0)
        @JvmStatic val noMeetings = ComposableSingletonsProjectScreensLambda5(1)
        @JvmStatic val risks = ComposableSingletonsProjectScreensLambda5(2)
        @JvmStatic val meetings = ComposableSingletonsProjectScreensLambda5(3)
        @JvmStatic val save = ComposableSingletonsProjectScreensLambda5(4)
        @JvmStatic val cancel = ComposableSingletonsProjectScreensLambda5(5)
        @JvmStatic val ask = ComposableSingletonsProjectScreensLambda5(6)
    }
}
