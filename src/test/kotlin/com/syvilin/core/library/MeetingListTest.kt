/*
 * Checks MeetingList.people. Speakers not marked isPlaceholder = false are left out, names
 * differing only in case or trailing space count as one, and the most frequent name comes first.
 */
package com.syvilin.core.library

import com.syvilin.core.model.Meeting
import com.syvilin.core.model.Speaker
import org.junit.Assert.assertEquals
import org.junit.Test

// The library rail offers the people named in meetings as person filters.
class MeetingListTest {
    @Test
    fun peopleAreNamedSpeakersMostFrequentFirst() {
        fun m(id: String, vararg speakers: Speaker) = Meeting(id = id, title = id, createdAt = 0, speakers = speakers.toList())
        val meetings = listOf(
            m("1", Speaker("s1", "Cy", isPlaceholder = false), Speaker("s2", "Amber Falcon")),
            m("2", Speaker("s1", "cy ", isPlaceholder = false), Speaker("s2", "Ana", isPlaceholder = false)),
            m("3", Speaker("s1", "Bo", isPlaceholder = false)),
        )
        // Cy counts twice under its first spelling. Ana and Bo tie at one each; their order here
        // fits both first appearance and alphabetical order.
        assertEquals(listOf("Cy", "Ana", "Bo"), MeetingList.people(meetings))
    }
}
