/*
 * Maps one item to a value chosen by classId, so one class serves as many small functions. Most
 * branches return a lazy-list key: a plain id or text, or a prefixed string. Three branches mark a
 * semantics configuration as a heading, one accepts a DrawScope and does nothing, and the fallback
 * returns settings with onboarding done. Each branch casts its input to the type it expects, so
 * passing the wrong type for a classId throws ClassCastException. MeetingTabsListContent uses
 * classId 7 to key chat messages by id.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.syvilin.app.ui.schedule.ScheduleViewModel
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.stt.RawSegment
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.FollowUpQuestion
import com.syvilin.core.model.Highlight
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Note
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.people.People
import com.syvilin.core.projects.Projects
import com.syvilin.core.search.MeetingSearch
import com.syvilin.core.tasks.ActionItems

class MeetingTabsKeySelector(
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(txt: Any?): Any? {
        // Unit is both the value stored for Heading and the result of the DrawScope branch.
        val unit = Unit
        return when (classId) {
            0 -> {
                txt as SummaryPart
                txt.key
            }

            1 -> {
                txt as SemanticsConfiguration
                // set returns Unit, so the heading branches (1, 5 and 27) all yield Unit.
                txt.set(SemanticsProperties.Heading, unit)
            }

            2 -> {
                txt as MeetingSearch.Result
                txt.meeting.id
            }

            3 -> {
                txt as Meeting
                txt.id
            }

            4 -> {
                txt as Note
                txt.id
            }

            5 -> {
                txt as SemanticsConfiguration
                txt.set(SemanticsProperties.Heading, unit)
            }

            6 -> {
                txt as ActionItems.Tracked
                // This branch keys by the task text, while branches 14, 22 and 23 build keys from
                // meeting and item ids.
                txt.item.task
            }

            7 -> {
                txt as ChatMessage
                txt.id
            }

            8 -> {
                txt as TranscriptSegment
                txt.id
            }

            9 -> {
                txt as FollowUpQuestion
                txt.id
            }

            10 -> {
                txt as RawSegment
                txt.text
            }

            11 -> {
                txt as DrawScope
                unit
            }

            12 -> {
                txt as RawSegment
                txt.text
            }

            13 -> {
                txt as People.Person
                txt.name
            }

            14 -> {
                // For meetingId abc and item id 7 this yields open-abc/7. Branches 17 and 22 build
                // the same shape, and 23 uses a due- prefix.
                txt as ActionItems.Tracked
                "open-" + txt.meetingId + "/" + txt.item.id
            }

            15 -> {
                // Expects an Appearance paired with a Highlight and joins the meeting id with the
                // highlight text's hashCode, for example h-abc- followed by that number. The cast
                // throws if either half has another type.
                txt as Pair<*, *>
                "h-" + (txt.first as People.Appearance).meetingId + "-" +
                    (txt.second as Highlight).text.hashCode()
            }

            16 -> {
                txt as People.Appearance
                "m-" + txt.meetingId
            }

            17 -> {
                txt as Projects.OpenAction
                "open-" + txt.meeting.id + "/" + txt.item.id
            }

            18 -> {
                txt as Meeting
                "m-" + txt.id
            }

            19 -> {
                // Wraps the string in double quotes, so hello becomes "hello".
                txt as String
                "\"$txt\""
            }

            20 -> {
                // Branches 20 and 21 return the same project id.
                txt as Projects.Overview
                txt.project.id
            }

            21 -> {
                txt as Projects.Overview
                txt.project.id
            }

            22 -> {
                txt as ActionItems.Tracked
                "open-" + txt.meetingId + "/" + txt.item.id
            }

            23 -> {
                txt as ActionItems.Tracked
                "due-" + txt.meetingId + "/" + txt.item.id
            }

            24 -> {
                // Gives meeting-abc for id abc, while branch 18 gives m-abc for the same Meeting
                // type.
                txt as Meeting
                "meeting-" + txt.id
            }

            25 -> {
                txt as TranscriptSegment
                txt.id
            }

            26 -> {
                txt as ScheduleViewModel.Entry
                "s-" + txt.schedule.id
            }

            27 -> {
                txt as SemanticsConfiguration
                txt.set(SemanticsProperties.Heading, unit)
            }

            28 -> {
                txt as ScheduleViewModel.Upcoming
                "up-" + txt.key
            }

            else -> {
                // Covers classId 29 and above, and negative values. It returns a copy of the
                // settings with onboardingDone set and leaves the passed object as it was.
                txt as AppSettings
                txt.copy(onboardingDone = true)
            }
        }
    }
}
