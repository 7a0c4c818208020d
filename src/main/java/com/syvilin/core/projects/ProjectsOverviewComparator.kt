/*
 * Provides one comparator for many sort orders, where the constructor's number picks the cast and
 * the key that compare uses. Cases that pass b's key first sort descending (newest, longest or
 * largest first), and the others sort ascending. Each case casts both arguments to one type, so a
 * comparator must only be given the element type its number expects, or the cast throws
 * ClassCastException.
 */
package com.syvilin.core.projects

import com.k2fsa.sherpa.onnx.OfflineSpeakerDiarizationSegment
import com.syvilin.core.ai.usage.UsageLedger.ModelTotal
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingSection
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.people.People.Appearance
import com.syvilin.core.people.People.Person
import com.syvilin.core.recap.WeeklyRecap
import com.syvilin.core.tasks.ActionItems.Tracked
import java.time.LocalDate
import java.util.Locale
import kotlin.comparisons.compareValues

/**
 * classId is fixed at construction, and any number above 28 falls to the last branch.
 */
public class ProjectsOverviewComparator(public val classId: Int): Comparator<Any?> {

    /**
     * compareValues orders null before any non-null value, so in ascending cases a null key sorts
     * first.
     */
    override fun compare(a: Any?, b: Any?): Int {
        return when(classId) {
            0 -> compareValues((a as Projects.OpenAction).meeting.createdAt, (b as Projects.OpenAction).meeting.createdAt)
            1 -> compareValues((a as AudioChunk).index, (b as AudioChunk).index)
            2 -> compareValues((a as CalendarEvent).start, (b as CalendarEvent).start)
            // Sorts by duration, longest first: a segment lasting 4 against one lasting 2 gives
            // compareValues(2, 4), which is negative, so the longer one comes first.
            3 -> compareValues((b as OfflineSpeakerDiarizationSegment).end - b.start, (a as OfflineSpeakerDiarizationSegment).end - a.start)
            4 -> compareValues((a as Triple<*, out Any?, *>).first as Long?, (b as Triple<*, out Any?, *>).first as Long?)
            // Lowercases with Locale.ROOT, so the order ignores case and does not shift with the
            // device locale.
            5 -> compareValues(((a as kotlin.Pair<*, out Any?>).second as String).lowercase(Locale.ROOT), ((b as kotlin.Pair<*, out Any?>).second as String).lowercase(Locale.ROOT))
            6 -> compareValues((a as MeetingSection).startMs, (b as MeetingSection).startMs)
            // Puts the pair with the longest first string first.
            7 -> compareValues((b as kotlin.Pair<String, out kotlin.Float>).first.length, (a as kotlin.Pair<String, out kotlin.Float>).first.length)
            8 -> compareValues((b as ModelTotal).usage.input + b.usage.output, (a as ModelTotal).usage.input + a.usage.output)
            9 -> compareValues((a as UsageRecord).at, (b as UsageRecord).at)
            10 -> compareValues((b as Meeting).createdAt, (a as Meeting).createdAt)
            // Entry values are compared in reverse, so the largest value comes first.
            11 -> compareValues((b as Map.Entry<*, out Comparable<*>>).value as Comparable<*>?, (a as Map.Entry<*, out Comparable<*>>).value as Comparable<*>?)
            // A missing lastSeen becomes Long.MIN_VALUE, which under this reversed order sends
            // people never seen to the end.
            12 -> compareValues((b as Person).lastSeen ?: Long.MIN_VALUE, (a as Person).lastSeen ?: Long.MIN_VALUE)
            // A missing due date becomes LocalDate.MAX, so items with no due date sort after dated
            // ones.
            13 -> compareValues((a as Tracked).due ?: LocalDate.MAX, (b as Tracked).due ?: LocalDate.MAX)
            14 -> compareValues((b as Appearance).date, (a as Appearance).date)
            15 -> compareValues((b as Tracked).meetingDate, (a as Tracked).meetingDate)
            16 -> compareValues((b as kotlin.Pair<out Appearance, *>).first.date, (a as kotlin.Pair<out Appearance, *>).first.date)
            17 -> compareValues((a as TranscriptSegment).startMs, (b as TranscriptSegment).startMs)
            18 -> compareValues((a as TranscriptSegment).startMs, (b as TranscriptSegment).startMs)
            19 -> compareValues((b as TranscriptSegment).endMs - b.startMs, (a as TranscriptSegment).endMs - a.startMs)
            20 -> compareValues((b as Meeting).createdAt, (a as Meeting).createdAt)
            21 -> compareValues((a as TranscriptSegment).startMs, (b as TranscriptSegment).startMs)
            22 -> compareValues((a as AudioChunk).index, (b as AudioChunk).index)
            23 -> compareValues((b as Meeting).createdAt, (a as Meeting).createdAt)
            24 -> compareValues((b as Map.Entry<*, out Comparable<*>>).value as Comparable<*>?, (a as Map.Entry<*, out Comparable<*>>).value as Comparable<*>?)
            // Unlike case 13, due is compared as is, so null due dates sort first.
            25 -> compareValues((a as Tracked).due, (b as Tracked).due)
            26 -> compareValues((a as Meeting).createdAt, (b as Meeting).createdAt)
            27 -> compareValues((b as WeeklyRecap).weekStart, (a as WeeklyRecap).weekStart)
            28 -> compareValues((b as Meeting).createdAt, (a as Meeting).createdAt)
            else -> compareValues((b as Map.Entry<*, out Double?>).value, (a as Map.Entry<*, out Double?>).value)
        }
    }
}
