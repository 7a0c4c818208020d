/*
 * One Robolectric test stores three meetings, then walks from the People tab to Alice's page. The
 * page must list only the meetings where a speaker named Alice talks. Speaker ids repeat across
 * meetings, so the result shows the page does not match people by speaker id alone.
 */
package com.syvilin.app.ui.people

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.syvilin.app.MainActivity
import com.syvilin.app.SyviLinApp
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.testing.await
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Job: the people directory and a person's page, reached from the People tab.
@RunWith(RobolectricTestRunner::class)
class PersonScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun personPageListsTheMeetingsWhereTheyWereHeard() {
        val c = ApplicationProvider.getApplicationContext<SyviLinApp>().container
        // Builds one speaker per name with ids p0, p1 and so on, and one one-minute segment each.
        // For example, Alice and Bob give p0 speaking 0 to 60 000 ms and p1 speaking 60 000 to 120
        // 000 ms.
        fun meeting(id: String, title: String, vararg names: String) = Meeting(
            id, title, createdAt = System.currentTimeMillis(),
            speakers = names.mapIndexed { i, n -> Speaker("p$i", n, isPlaceholder = false) },
            segments = names.indices.map { i -> TranscriptSegment("s$i", i * 60_000L, (i + 1) * 60_000L, "Point $i.", "p$i") },
        )
        runBlocking {
            c.settingsStore.update { it.copy(onboardingDone = true) }
            c.meetings.store.put(meeting("m1", "Pricing sync", "Alice", "Bob"))
            // Here p0 is Bob, while p0 is Alice in m1 and m3.
            c.meetings.store.put(meeting("m2", "Hiring plan", "Bob"))
            c.meetings.store.put(meeting("m3", "Vendor call", "Alice"))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onAllNodesWithText("People").onFirst().performClick()
            // The directory is filled asynchronously, so this polls before tapping.
            compose.await("Alice in the directory") { compose.onAllNodesWithText("Alice").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Alice").performClick()
            compose.await("Alice's page") { compose.onAllNodesWithText("Vendor call").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Ask AI about Alice").assertIsDisplayed()
            compose.onNodeWithText("Pricing sync").assertIsDisplayed()
            compose.onNodeWithText("Vendor call").assertIsDisplayed()
            // Bob's meeting must not appear on Alice's page.
            compose.onNodeWithText("Hiring plan").assertDoesNotExist()
        }
    }
}
